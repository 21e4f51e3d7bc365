/*
 * Wraps json-lib serialization behind one shared JsonConfig, set up once in a static block, so
 * every conversion here excludes the same fields and handles cycles the same way.
 */
package com.torrerio.sgis.utility;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * 辅助JSON生成的方法类
 * 
 * 依赖包：json-lib
 */
public class JSONHelper
{
    /**
     * Shared and mutable: any change made through this field applies to every later call.
     */
    public static JsonConfig Config = new JsonConfig();

    /**
     * LENIENT makes json-lib write a reference back to an object already being serialized as an
     * empty value instead of throwing. The excluded names keep Hibernate proxy internals out of
     * the output.
     */
    static
    {
        // 默认就不排除,所以一般不需要设置
        Config.setIgnoreDefaultExcludes(false);
        // 使用宽松的策略
        Config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // 显示排除的字段名称
        Config.setExcludes(new String[]{ "hibernateLazyInitializer", "handler" });
    }

    /**
     * 将对象转换成JSONArray
     * 
     * @param obj
     * @return
     */
    public static JSONArray toJSONArray(Object obj)
    {
        // fromObject wraps a single non-array bean in a one-element array.
        return JSONArray.fromObject(obj, Config);
    }

    /**
     * 将对象转换成JSON
     * 
     * @param obj
     * @return
     */
    public static JSON toJSON(Object obj)
    {
        return JSONSerializer.toJSON(obj, Config);
    }

    /**
     * 将对象转换成JSONString
     * 
     * @param obj
     * @return
     */
    public static String toString(Object obj)
    {
        // JSONSerializer chooses the array or object form from the type of obj.
        return JSONHelper.toJSON(obj).toString();
    }

}
