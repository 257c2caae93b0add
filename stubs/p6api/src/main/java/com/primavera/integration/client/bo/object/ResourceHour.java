// Stand-in for the P6 Integration API used by this project (com.primavera.*); written from the project's callers only.
package com.primavera.integration.client.bo.object;

import com.primavera.integration.client.bo.BusinessObject;

/** Business object stored in table ResourceHour. */
public class ResourceHour extends BusinessObject {
}
