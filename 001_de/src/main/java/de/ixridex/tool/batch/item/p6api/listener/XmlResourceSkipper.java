/*
 * Excludes Resource and ResourceAssignment objects from a P6 XML export. The exporter reports each
 * business object through businessObjectExporting. When the class name matches either type, the
 * listener clears the included flag on that event's parameters.
 */
package de.ixridex.tool.batch.item.p6api.listener;

import com.primavera.integration.client.xml.xmlexporter.XMLExporterEvent;
import com.primavera.integration.client.xml.xmlexporter.XMLExporterListener;
import com.primavera.integration.client.xml.xmlexporter.XMLExporterParams;

import org.apache.log4j.Logger;

/**
 * Listener which skips the exporting of Resource and ResourceAssignment objects.
 * 
 */
public class XmlResourceSkipper implements XMLExporterListener {

    private static final Logger LOG = Logger.getLogger(XmlResourceSkipper.class);

    /**
     * @throws NullPointerException if the event is null
     */
    public void businessObjectExporting(XMLExporterEvent event) {

        XMLExporterParams exportParams = event.getParameters();

        // The comparison is exact and case-sensitive. Putting the constant first means a null
        // class name simply fails to match instead of throwing.
        if ("Resource".equals(exportParams.getClassName())) {
            LOG.info("Skip Resource object. " + exportParams.getClassName());
            exportParams.setIncluded(false);
        }

        if ("ResourceAssignment".equals(exportParams.getClassName())) {
            LOG.info("Skip resource assignment object. " + exportParams.getClassName());
            exportParams.setIncluded(false);
        }
    }
}
