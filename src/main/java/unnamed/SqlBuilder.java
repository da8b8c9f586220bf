package unnamed;

public class SqlBuilder {

    /**
     * Every argument is pasted into the SQL text unquoted. valueOfWhere may carry trailing clauses
     * such as ORDER BY, which getVideosInPlaylist relies on.
     */
    public static String buildInnerJoinQuery(String table,
                                             String tableJoined,
                                             String colTable,
                                             String colTableJoined,
                                             String colWhere,
                                             String valueOfWhere) {
        // select distinct * from table t1 inner join tableJoined t2 on t1.colTable = t2.colTableJoined where t2.colWhere = valueOfWhere
        return String.format("select distinct * from %s t1 inner join %s t2 on t1.%s = t2.%s where t2.%s = %s",
                table, tableJoined, colTable, colTableJoined, colWhere, valueOfWhere);
    }

    /**
     * Every row of the left table appears at least once. Its joined columns are null when no row
     * matches.
     */
    public static String buildLeftJoinQuery(String table, String tableJoined, String colTable, String colTableJoined) {
        //select distinct * from table t1 left join tableJoined t2 on t1.colTable = t2.colTableJoined
        return String.format("select distinct * from %s t1 left join %s t2 on t1.%s = t2.%s",
                table, tableJoined, colTable, colTableJoined);
    }
}
