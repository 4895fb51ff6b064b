/*
 * Marker type taken by DbHelper.query; it declares no methods.
 */
package com.galvotor.db.querybuilders;

public interface QueryBuilder {
}
