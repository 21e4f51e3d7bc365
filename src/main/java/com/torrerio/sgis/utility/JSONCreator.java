/*
 * Builds JSON text by hand from Java objects. Numbers, strings and booleans become values,
 * Iterables become arrays, and other objects become objects whose members come from their public
 * no-argument get methods. getStandardJSONString and getProperties call each other, and each step
 * into a collection or nested object lowers a remaining depth that is capped at MAX_DEEP_LEVEL. An
 * optional identity-hash map records objects already written, so that repeats render as {}. The
 * toJSON overloads are the entry points, and toGridData lays a list of entities out as a total, an
 * optional field template and rows.
 */
package com.torrerio.sgis.utility;

import java.lang.reflect.Method;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONCreator
{
    //定义一个最大层级限制深度，传入的深度超过时按此值处理
    public static final int MAX_DEEP_LEVEL = 4;

    /**
     * A property value whose class name contains this text is expanded as a nested object instead
     * of being written through toString.
     */
    public static final String DEEP_CLASSNAME = "supermap";

    public static final int MAX_COUNT = 200;

    //自动识别的方法标识
    private static final String START_WITH = "get";

    // 非逻辑常量
    private static final String EMPTY = "{}";

    /**
     * Written for a null property and for a collection reached below the depth limit.
     */
    private static final String NULL = "null";

    // 非逻辑常量
    private static final String BRACKETS_B_LEFT = "{";

    private static final String BRACKETS_B_RIGHT = "}";

    private static final String BRACKETS_M_LEFT = "[";

    private static final String BRACKETS_M_RIGHT = "]";

    private static final String COMMA = ",";

    private static final String COLON = ":";

    private static final String QUOT = "\"";

    private static final String QUOT_TRAN = "\\\"";

    private static final String regex_Backslash = "\\\\";

    private static final String Blank = "";

    /**
     * toGridData mode in which each row is a full JSON object.
     */
    public static final int ZIP_NOZIP = 0;

    /**
     * toGridData mode in which the property names are written once as fields and each row becomes
     * an array of values in that order.
     */
    public static final int ZIP_SPLIT = 1;

    /**
     * 将数据结构转换为JSON格式字符串的核心方法(仅仅用于记录递归)
     * 
     * @param o
     * @param max
     * @param filter
     * @return
     */
    public static String getStandardJSONString(Object o, int max,
            Map<Integer, String> filter)
    {
        // A null root or null collection element becomes {}, not null.
        if (o == null)
        {
            return EMPTY;
        }
        // 字符串、数字和布尔值是普通值，与属性值的格式相同，不按get方法展开
        if (o instanceof Integer || o instanceof Long || o instanceof Float)
        {
            // Integer, Long and Float are written bare; other numbers such as Double, along with
            // strings and booleans, go to the next branch and are quoted.
            return o.toString();
        }
        if (o instanceof String || o instanceof Number || o instanceof Boolean)
        {
            return quote(o.toString());
        }
        // Objects whose identity hash is already in filter render as {}. Distinct objects with
        // equal hashCodes, such as equal value objects, are still written.
        if (filter != null && filter.containsKey(System.identityHashCode(o)))
        {
            return EMPTY;
        }
        //最大深度限制
        max = (max > MAX_DEEP_LEVEL) ? MAX_DEEP_LEVEL : max;
        //如果剩余深度小于0，则停止递归
        if (max < 0)
        {
            //如果结构层级太深首先判断是不是集合类型，集合类型处理为null，其他对象统一为{}
            if (o instanceof Iterable)
            {
                return NULL;
            }
            else
            {
                return EMPTY;
            }
        }
        // Worked depth example: toJSON(list, 1) writes the list at 1 and its elements at 0, and an
        // element's collection property is then requested at -1 and becomes null; a max of 5 is
        // first cut to 4.
        StringBuilder re = new StringBuilder();
        try
        {
            // 集合剩余深度不足，递归终止
            if (o instanceof Iterable && max - 1 < 0)
            {
                // A collection at depth 0 cannot give its elements any depth, so it is written as
                // {} even though it is a list.
                re.append(EMPTY);
            }
            else if (o instanceof Iterable)
            {
                re.append(BRACKETS_M_LEFT);
                // 如果o是集合则深度减一继续递归
                for (Object oo : (Iterable) o)
                {
                    // Every element is followed by a comma, and the last one is trimmed after the
                    // loop.
                    re.append(getStandardJSONString(oo, max - 1, filter)
                            + COMMA);
                }
                
                //集合如果没有元素，去掉COMMA(使得结果为：[]而不是[,])
                if (re.lastIndexOf(COMMA) == re.length() - 1)
                    re.deleteCharAt(re.lastIndexOf(COMMA));
                
                re.append(BRACKETS_M_RIGHT);
            }
            else
            {
                // 是类对象,循环输出所有属性
                re.append(BRACKETS_B_LEFT);
                for (Map.Entry<String, String> p : getProperties(o, max, filter)
                        .entrySet())
                {
                    // Property values arrive from getProperties already rendered as JSON text, so
                    // they are appended without quoting; keys are not escaped.
                    re.append(QUOT + p.getKey() + QUOT + COLON + p.getValue()
                            + COMMA);
                }
                //记录操作日志,通知上层递归方法
                if (filter != null)
                {
                    // The object is recorded only after its properties are written, so a later
                    // occurrence of the same instance in this call tree renders as {}.
                    filter.put(System.identityHashCode(o), o.getClass().getName());
                }
                
                //对象如果没有元素，去掉COMMA(使得结果为：{}而不是{,})
                if (re.lastIndexOf(COMMA) == re.length() - 1)
                    re.deleteCharAt(re.lastIndexOf(COMMA));

                re.append(BRACKETS_B_RIGHT);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a getter throwing, discards the partial text and yields {} for
            // this object only; the caller's output continues.
            e.printStackTrace();
            re = new StringBuilder();
            re.append(EMPTY);
        }
        return re.toString();
    }

    /**
     * 取得对象所有无参get方法的属性名及其JSON值(Class类型的结果不输出)
     * 
     * @param o
     * @param max
     * @param filter
     * @return
     * @throws Exception
     */
    private static Map<String, String> getProperties(Object o, int max,
            Map<Integer, String> filter) throws Exception
    {
        Map<String, String> re = new LinkedHashMap<String, String>();
        // 获得该对象的所有方法
        Method[] methods = o.getClass().getMethods();
        // Property names drop the get prefix and lowercase the next letter, so getUserName gives
        // userName.
        for (int i = 0; i < methods.length; i++)
        {
            // 获得该方法
            Method m = methods[i];
            // 如果函数是以get开头的，并且没有参数，则通过对象获得其执行结果
            if (m.getName().startsWith(START_WITH)
                    && m.getGenericParameterTypes().length < 1)
            {
                // 取得该方法的属性名并转换成特定格式
                String property = m.getName().substring(3, 4).toLowerCase()
                        + m.getName().substring(4, m.getName().length());
                // 获得其执行结果
                Object value = m.invoke(o);

                if (value != null)
                {

                    // Collections, and values of classes whose name contains DEEP_CLASSNAME,
                    // recurse with one less level; every other value is written flat with no
                    // nesting.
                    if (value instanceof Iterable
                            || value.getClass().getName()
                                    .indexOf(DEEP_CLASSNAME) > -1)
                    {
                        re.put(property, getStandardJSONString(value, max - 1,
                                filter));
                    }
                    else if (value instanceof Integer
                            || value instanceof Long
                            || value instanceof Float)
                    {

                        re.put(property, value.toString());
                    }
                    else if (value instanceof Clob)
                    {
                        Clob clob = (Clob) value;
                        // Clob positions start at 1, so this reads the whole text; the length is
                        // cast to int.
                        re.put(property, quote(clob.getSubString(1,
                                (int) clob.length())));
                    }
                    else if (value instanceof Class)
                    {

                    }
                    else
                    {
                        // Values that reach this branch are written as quoted toString text. Class
                        // values were skipped above, which keeps getClass, present on every
                        // object, out of the output.
                        re.put(property, quote(value.toString()));
                    }
                }
                else
                {
                    // A getter that returns null writes the JSON literal null.
                    re.put(property, NULL);
                }
            }
        }
        return re;
    }

    /**
     * 把文本写成JSON字符串：去掉反斜杠，转义引号，加上引号
     * 
     * @param text
     * @return
     */
    private static String quote(String text)
    {
        // replaceAll takes a regex, so the pattern is one escaped backslash. Backslashes are
        // dropped from the text before its quotes are escaped by replace, which, unlike
        // replaceAll, keeps the backslash it inserts.
        return QUOT + text.replaceAll(regex_Backslash, Blank).replace(QUOT, QUOT_TRAN)
                + QUOT;
    }

    /**
     * 将数据结构转换为JSON格式字符串的方法
     * 
     * @param o
     * @param max
     * @return
     */
    public static String toJSON(Object o, int max)
    {
        // No filter is kept, so repeated instances are written again until the depth limit stops
        // them.
        return getStandardJSONString(o, max, null);
    }

    /**
     * 将数据结构转换为JSON格式字符串的方法(重载,用于支持自定义记录的filter)
     * 
     * @param o
     * @param max
     * @param filter
     * @return
     */
    public static String toJSON(Object o, int max, Map<Integer, String> filter)
    {
        // The caller owns filter, and entries added here stay in it, so passing the same map to
        // later calls also turns those objects into {}.
        return getStandardJSONString(o, max, filter);
    }

    /**
     * 将数据结构转换为JSON格式字符串的方法(此处理针对对象Map的转换)
     * 
     * @param max
     * @param objMap
     * @return
     */
    public static String toJSON(int max, Map<String, Object> objMap)
    {
        // The size check guarantees at least one entry, so the comma removal below always finds a
        // comma.
        if (objMap == null || objMap.size() < 1)
        {
            return EMPTY;
        }
        StringBuilder re = new StringBuilder();
        re.append(BRACKETS_B_LEFT);
        // 是Map对象,循环输出所有属性
        Set<String> keys = objMap.keySet();
        for (String key : keys)
        {
            // Keys are written as they are, without escaping; each value is rendered separately
            // with its own depth and no shared filter.
            re.append(QUOT + key + QUOT + COLON);
            re.append(toJSON(objMap.get(key), max));
            re.append(COMMA);
        }
        re.deleteCharAt(re.lastIndexOf(COMMA));
        re.append(BRACKETS_B_RIGHT);
        return re.toString();
    }
    
    /**
     * 将数据结构转换为EXT JSON GridModel格式字符串的方法
     * 
     * @param o 实体列表
     * @param zipMode 结构模式：ZIP_SPLIT（拆分成模板和数据）、ZIP_NOZIP(不拆分,普通数据结构)
     * 
     * @return
     */
    public static String toGridData(List<Object> o,int zipMode)
    {
        // ZIP_SPLIT的模板：第一个实体的属性名，各行按此顺序只输出值
        List<String> fields = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> rows = new ArrayList<String>();
        try
        {
            // A null list throws NullPointerException in this loop, which is caught and yields {}.
            for (Object row : o)
            {
                if (zipMode != ZIP_SPLIT)
                {
                    rows.add(toJSON(row, MAX_DEEP_LEVEL));
                    continue;
                }
                // Properties are rendered at MAX_DEEP_LEVEL, and getProperties writes nested
                // collections one level lower.
                Map<String, String> props = getProperties(row, MAX_DEEP_LEVEL,
                        null);
                // The template is taken from the first row only. Later rows write their values in
                // that order, and a property missing from a later row becomes null.
                if (rows.isEmpty())
                {
                    for (String field : props.keySet())
                    {
                        fields.add(field);
                        names.add(QUOT + field + QUOT);
                    }
                }
                List<String> values = new ArrayList<String>();
                for (String field : fields)
                {
                    values.add(props.get(field));
                }
                rows.add(BRACKETS_M_LEFT + String.join(COMMA, values)
                        + BRACKETS_M_RIGHT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return EMPTY;
        }
        // With ZIP_SPLIT and two entities that have getId and getName the result is
        // {"total":2,"fields":["id","name"],"rows":[[1,"a"],[2,"b"]]}, though the field order
        // follows getMethods.
        String re = BRACKETS_B_LEFT + QUOT + "total" + QUOT + COLON + o.size()
                + COMMA;
        if (zipMode == ZIP_SPLIT)
        {
            re += QUOT + "fields" + QUOT + COLON + BRACKETS_M_LEFT
                    + String.join(COMMA, names) + BRACKETS_M_RIGHT + COMMA;
        }
        return re + QUOT + "rows" + QUOT + COLON + BRACKETS_M_LEFT
                + String.join(COMMA, rows) + BRACKETS_M_RIGHT + BRACKETS_B_RIGHT;
    }
}
