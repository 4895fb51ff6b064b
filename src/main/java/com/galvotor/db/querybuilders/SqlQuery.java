/*
 * Marker type taken by the other DbHelper.query overload; it declares no methods.
 */
package com.galvotor.db.querybuilders;

public interface SqlQuery {
}
