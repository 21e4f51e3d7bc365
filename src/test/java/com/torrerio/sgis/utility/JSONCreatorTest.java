/*
 * Checks JSONCreator's bean, map and grid writers by comparing output text. Row offers two getters
 * and supermapNode a getter chain with no end. Bean adds a name needing escapes, a Double, a null,
 * a list and such a chain. One assertion accepts either key order for a row.
 */
package com.torrerio.sgis.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class JSONCreatorTest
{
    public static class Row
    {
        private final Integer id;

        private final String name;

        public Row(Integer id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public Integer getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }

    /** An endless chain: only the depth limit stops it. */
    public static class supermapNode
    {
        private final int depth;

        public supermapNode(int depth)
        {
            this.depth = depth;
        }

        public int getDepth()
        {
            return depth;
        }

        public supermapNode getNext()
        {
            return new supermapNode(depth + 1);
        }
    }

    public static class Bean extends Row
    {
        public Bean()
        {
            // The Java literal holds four characters: a, backslash, quote, b.
            super(7, "a\\\"b");
        }

        /**
         * A Double, yet the test expects it written as the quoted string 1.5.
         */
        public Double getPrice()
        {
            return 1.5;
        }

        public String getNote()
        {
            return null;
        }

        public List<Row> getRows()
        {
            return Arrays.asList(new Row(1, "r"));
        }

        public supermapNode getNode()
        {
            return new supermapNode(0);
        }
    }

    @Test
    public void toJSONWritesEachGetterUpToTheDepthLimit()
    {
        // With depth 2 the node chain is written down to the node of depth 1 and stops.
        String json = JSONCreator.toJSON(new Bean(), 2);
        assertTrue(json, json.contains("\"id\":7"));
        // A backslash is dropped from text, and a quote is escaped.
        assertTrue(json, json.contains("\"name\":\"a\\\"b\""));
        assertTrue(json, json.contains("\"price\":\"1.5\""));
        assertTrue(json, json.contains("\"note\":null"));
        assertTrue(json, json.contains("\"depth\":1"));
        assertFalse(json, json.contains("\"depth\":2"));
        // getClass is not written as a property.
        assertFalse(json, json.contains("class"));
        assertTrue(json, json.matches(".*\"rows\":\\[\\{(\"id\":1,\"name\":\"r\"|\"name\":\"r\",\"id\":1)\\}\\].*"));

        // Strings and numbers in a list are written as plain values.
        assertEquals("[\"a\\\"b\",1]", JSONCreator.toJSON(Arrays.asList("a\"b", 1), 1));

        // At depth 0 a list property becomes null while a bean property becomes an empty object.
        json = JSONCreator.toJSON(new Bean(), 0);
        assertTrue(json, json.contains("\"rows\":null"));
        assertTrue(json, json.contains("\"node\":{}"));
        // A depth over MAX_DEEP_LEVEL is taken as MAX_DEEP_LEVEL.
        assertEquals(JSONCreator.toJSON(new supermapNode(0), JSONCreator.MAX_DEEP_LEVEL),
                JSONCreator.toJSON(new supermapNode(0), 100));
    }

    @Test
    public void toJSONWithFilterSkipsAnObjectAlreadyWritten()
    {
        Map<Integer, String> filter = new HashMap<Integer, String>();
        Row row = new Row(1, "r");
        assertTrue(JSONCreator.toJSON(row, 1, filter).contains("\"id\":1"));
        // The filter kept from the first call already holds row, so this call writes an empty
        // object.
        assertEquals("{}", JSONCreator.toJSON(row, 1, filter));
    }

    @Test
    public void toJSONOfAMapWritesEachValueUnderItsKey()
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("a", new Row(1, "r"));
        map.put("b", null);
        // Here the depth comes first; a null value becomes an empty object and a non-null one
        // matches toJSON of that bean at depth 1.
        assertEquals("{\"a\":" + JSONCreator.toJSON(new Row(1, "r"), 1) + ",\"b\":{}}",
                JSONCreator.toJSON(1, map));
        assertEquals("{}", JSONCreator.toJSON(1, new HashMap<String, Object>()));
        // A null map gives the same {} as an empty one.
        assertEquals("{}", JSONCreator.toJSON(1, null));
    }

    @Test
    public void toGridDataWritesPlainRowsOrATemplateAndValues()
    {
        List<Object> rows = new ArrayList<Object>();
        rows.add(new Row(1, "a"));
        rows.add(new Bean());
        // ZIP_NOZIP gives the total, then each row as a full object written to depth 4.
        assertEquals("{\"total\":2,\"rows\":[" + JSONCreator.toJSON(rows.get(0), 4) + ","
                + JSONCreator.toJSON(rows.get(1), 4) + "]}",
                JSONCreator.toGridData(rows, JSONCreator.ZIP_NOZIP));

        // ZIP_SPLIT lists field names once and writes each row as an array of values, so a value
        // is found by its field's index.
        JSONObject grid = JSONObject.fromObject(JSONCreator.toGridData(rows, JSONCreator.ZIP_SPLIT));
        assertEquals(2, grid.getInt("total"));
        JSONArray fields = grid.getJSONArray("fields");
        // Only two fields are expected although Bean has more getters, and Bean's id is still
        // found by index.
        assertEquals(2, fields.size());
        JSONArray row = grid.getJSONArray("rows").getJSONArray(0);
        assertEquals(1, row.get(fields.indexOf("id")));
        assertEquals("a", row.get(fields.indexOf("name")));
        assertEquals(7, grid.getJSONArray("rows").getJSONArray(1).get(fields.indexOf("id")));

        // An empty list still yields every key, with total 0 and empty arrays.
        assertEquals("{\"total\":0,\"rows\":[]}",
                JSONCreator.toGridData(new ArrayList<Object>(), JSONCreator.ZIP_NOZIP));
        assertEquals("{\"total\":0,\"fields\":[],\"rows\":[]}",
                JSONCreator.toGridData(new ArrayList<Object>(), JSONCreator.ZIP_SPLIT));
    }
}
