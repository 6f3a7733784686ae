/*
 * Turns maps of parameter name to value into SQLParams, choosing each parameter's type name from
 * the value's runtime class through a static table filled once at class load. getListSQLParams
 * applies the single-map conversion to each map in a list. Dates are converted to Timestamp before
 * being added.
 */
package com.meltano.process.util;

import com.frameworkset.common.poolman.SQLParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLParamsUtil {

    /**
     * Keys are simple class names, so java.util.Date and java.sql.Date both match Date. Classes
     * absent here, such as BigDecimal, Boolean, Short or java.sql.Timestamp, map to object.
     */
    private static Map<String, String> SQL_PARAMS_TYPE = new HashMap<String, String>();

    static {
        SQL_PARAMS_TYPE.put("int", "int");
        SQL_PARAMS_TYPE.put("Integer", "int");
        SQL_PARAMS_TYPE.put("String", "string");
        SQL_PARAMS_TYPE.put("Date", "date");  //特殊处理
        SQL_PARAMS_TYPE.put("Double", "double");
        SQL_PARAMS_TYPE.put("double", "double");
        SQL_PARAMS_TYPE.put("Float", "float");
        SQL_PARAMS_TYPE.put("float", "float");
        SQL_PARAMS_TYPE.put("Long", "long");
        SQL_PARAMS_TYPE.put("long", "long"); 
    }

    public static SQLParams getSQLParams(Map<String, Object> data) throws Exception {
        SQLParams params = new SQLParams();
        // Parameters are added in the map's key iteration order.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            String type = getSQLParamsType(value);
            if ("date".equals(type)) {//特殊处理日期
                // Converting to Timestamp keeps the time of day down to the millisecond.
                params.addSQLParam(key, new Timestamp(((Date)value).getTime()), "timestamp"); 
            } else {
                params.addSQLParam(key, value, type);
            }
        }
        return params;
    }

    public static List<SQLParams> getListSQLParams(List<Map<String, Object>> datas) throws Exception {
        List<SQLParams> paramses = new ArrayList<SQLParams>();
        // Produces one SQLParams per map, in list order; the first conversion that throws ends the
        // call with no list returned.
        for (Map<String, Object> data : datas) {
            paramses.add(getSQLParams(data));
        }
        return paramses;
    }

    private static String getSQLParamsType(Object value) {
        // A null value and the literal text null are both typed as string.
        if (value == null || "null".equals(value)) {
            return "string";
        }
        String type = SQL_PARAMS_TYPE.get(value.getClass().getSimpleName());
        if (type == null) {
            return "object";
        } else {
            return type;
        }

    }
}
