/*
 * Tests the dictionary validator against the seed in dictionary.sql. Each test writes properties
 * lines that name the dictionary types under "p6.dictionary" and the entries under each type. It
 * then collects the field names of the errors in the order the validator reports them. The
 * validator dispatches each type to the object validator registered under the same key. The
 * expected lists follow the order of the types in p6.dictionary and of the entries under each
 * type. Entries found in P6 have their values recorded in the dictionary map of their object
 * validator, which dictionaryEntry reads back.
 */
package de.ixridex.tool.p6util.validation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.connection.P6SessionFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.validation.FieldError;

public class P6DictionaryValidatorTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/dictionary.sql");

    private P6DictionaryValidator validator;

    /** The validator with all object validators under their keys, UDF types of subject area "Project". */
    public static P6DictionaryValidator validator(P6SessionFactory sessionFactory) throws Exception {
        // UDF types are only looked up in subject area "Project".
        UdfTypeValidator udfTypes = new UdfTypeValidator();
        udfTypes.setSubjectArea("Project");
        Map<String, DictionaryObjectValidator> validators = new HashMap<>();
        validators.put("activity_code_type", new ActivityCodeTypeValidator());
        validators.put("activity_code", new ActivityCodeValidator());
        validators.put("project_code_type", new ProjectCodeTypeValidator());
        validators.put("project_code", new ProjectCodeValidator());
        validators.put("resource_code_type", new ResourceCodeTypeValidator());
        validators.put("resource_code", new ResourceCodeValidator());
        validators.put("udf_type", udfTypes);
        // Each object validator gets the session factory before afterPropertiesSet runs. The cast
        // assumes that every registered validator is an InitializingBean.
        for (DictionaryObjectValidator objectValidator : validators.values()) {
            objectValidator.setSessionFactory(sessionFactory);
            ((InitializingBean) objectValidator).afterPropertiesSet();
        }
        P6DictionaryValidator validator = new P6DictionaryValidator();
        validator.setDictionaryObjectValidators(validators);
        return validator;
    }

    @Before
    public void setUp() throws Exception {
        validator = validator(database.getSessionFactory());
    }

    /** The fields of the errors the validator reports for the given properties lines. */
    private List<String> validate(String... lines) throws Exception {
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        // Lines are joined with newlines into one properties text. PropertiesConfiguration splits
        // comma-separated values such as "phase, stage" into lists by default.
        configuration.load(new StringReader(StringUtils.join(lines, "\n")));
        ConfigurationBindingResult errors = new ConfigurationBindingResult(configuration);
        validator.validate(configuration, errors);
        List<String> fields = new ArrayList<String>();
        for (FieldError error : errors.getFieldErrors()) {
            fields.add(error.getField());
        }
        return fields;
    }

    private Object dictionaryEntry(String type, String key) {
        // Keys are full property names, so type "activity_code_type" with key "phase.object_id"
        // reads "p6.dictionary.activity_code_type.phase.object_id".
        return validator.getDictionaryObjectValidators().get(type).getDictionary().get("p6.dictionary." + type + "." + key);
    }

    @Test
    public void reportsEntriesMissingInP6AndRecordsThePresentOnes() throws Exception {
        // Entries missing in P6 are reported on their object_id field: stage and grade, weight,
        // and build, whose type_label is Area rather than Phase. Every other entry produces no
        // error.
        assertEquals(asList(
                "p6.dictionary.activity_code_type.stage.object_id",
                "p6.dictionary.activity_code.build.object_id",
                "p6.dictionary.resource_code_type.grade.object_id",
                "p6.dictionary.udf_type.weight.object_id"), validate(
                "p6.dictionary = activity_code_type, activity_code, project_code_type, project_code, resource_code_type, resource_code, udf_type",
                "p6.dictionary.activity_code_type = phase, stage",
                "p6.dictionary.activity_code_type.phase.label = Phase",
                "p6.dictionary.activity_code_type.stage.label = Stage",
                "p6.dictionary.activity_code = design, build",
                "p6.dictionary.activity_code.design.type_label = Phase",
                "p6.dictionary.activity_code.design.label = Design",
                "p6.dictionary.activity_code.build.type_label = Area",
                "p6.dictionary.activity_code.build.label = Build",
                "p6.dictionary.project_code_type = region",
                "p6.dictionary.project_code_type.region.label = Region",
                "p6.dictionary.project_code = south",
                "p6.dictionary.project_code.south.type_label = Region",
                "p6.dictionary.project_code.south.label = South",
                "p6.dictionary.resource_code_type = grade",
                "p6.dictionary.resource_code_type.grade.label = Grade",
                "p6.dictionary.resource_code = senior",
                "p6.dictionary.resource_code.senior.type_label = Skill",
                "p6.dictionary.resource_code.senior.label = Senior",
                "p6.dictionary.udf_type = remark, weight",
                "p6.dictionary.udf_type.remark.label = Remark",
                "p6.dictionary.udf_type.weight.label = Weight",
                "p6.dictionary.udf_type.weight.datatype = Integer"));
        // String.valueOf keeps the comparison independent of the type stored for an object id. The
        // present entries recorded ids 1, 23, 32 and 41.
        assertEquals("1", String.valueOf(dictionaryEntry("activity_code_type", "phase.object_id")));
        assertEquals("Design", dictionaryEntry("activity_code", "design.label"));
        assertEquals("23", String.valueOf(dictionaryEntry("project_code", "south.object_id")));
        assertEquals("32", String.valueOf(dictionaryEntry("resource_code", "senior.object_id")));
        assertEquals("41", String.valueOf(dictionaryEntry("udf_type", "remark.object_id")));
    }

    @Test
    public void labelsBreakingTheirPatternAreReportedAndP6IsNotAsked() throws Exception {
        // "Phase" breaks its own pattern [A-Z]+ and "Area-1" is rejected without a pattern line of
        // its own. stage, which the first test shows is absent from P6, raises no object_id error
        // here, because label errors stop the P6 lookup.
        assertEquals(asList(
                "p6.dictionary.activity_code_type.phase.label",
                "p6.dictionary.activity_code_type.area.label"), validate(
                "p6.dictionary = activity_code_type",
                "p6.dictionary.activity_code_type = phase, area, stage",
                "p6.dictionary.activity_code_type.phase.label = Phase",
                "p6.dictionary.activity_code_type.phase.pattern = [A-Z]+",
                "p6.dictionary.activity_code_type.area.label = Area-1",
                "p6.dictionary.activity_code_type.stage.label = Stage"));
    }

    @Test(expected = IllegalStateException.class)
    public void typeWithoutRegisteredValidatorIsRefused() throws Exception {
        // No object validator is registered under "wbs_code".
        validate("p6.dictionary = wbs_code",
                "p6.dictionary.wbs_code = top",
                "p6.dictionary.wbs_code.top.label = Top");
    }

    @Test
    public void udfTypeOfAnotherDataTypeIsReportedAfterEarlierErrors() throws Exception {
        // weight is reported as missing in P6. cost has no datatype line, yet it is reported on
        // its datatype field, and that error comes after weight's. remark, declared with datatype
        // Text, passes.
        assertEquals(asList(
                "p6.dictionary.udf_type.weight.object_id",
                "p6.dictionary.udf_type.cost.datatype"), validate(
                "p6.dictionary = udf_type",
                "p6.dictionary.udf_type = weight, cost, remark",
                "p6.dictionary.udf_type.weight.label = Weight",
                "p6.dictionary.udf_type.cost.label = Cost",
                "p6.dictionary.udf_type.remark.label = Remark",
                "p6.dictionary.udf_type.remark.datatype = Text"));
    }
}
