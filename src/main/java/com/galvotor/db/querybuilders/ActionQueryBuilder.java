/*
 * Query builder for pending actions, naming the columns the action list reads.
 */
package com.galvotor.db.querybuilders;

public class ActionQueryBuilder implements QueryBuilder {
    public static final String[] ACTIONS_PROJECTION = {"_id", "action_type", "path"};
}
