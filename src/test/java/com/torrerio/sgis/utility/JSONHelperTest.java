/*
 * Checks JSONHelper on a bean whose getSelf returns itself and whose handler property is expected
 * to be left out. Conversion must still end, toString must equal the converted object's text, and
 * a list becomes an array of converted beans.
 */
package com.torrerio.sgis.utility;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;

public class JSONHelperTest
{
    public static class Node
    {
        public String getName()
        {
            return "n";
        }

        public String getHandler()
        {
            return "h";
        }

        public Node getSelf()
        {
            return this;
        }
    }

    @Test
    public void beansAndListsAreWrittenWithoutCyclesOrExcludedNames()
    {
        JSONObject json = (JSONObject) JSONHelper.toJSON(new Node());
        assertEquals("n", json.getString("name"));
        assertEquals(false, json.has("handler"));
        assertEquals(json.toString(), JSONHelper.toString(new Node()));
        assertEquals(2, JSONHelper.toJSONArray(Arrays.asList(new Node(), new Node())).size());
        assertEquals("[" + json + "]", JSONHelper.toString(Arrays.asList(new Node())));
    }
}
