/*
 * Drives HandlerServlet with mock requests. The servlet is set up once with the handler list from
 * web.xml plus TestHandler, and each test sends parameters through call and checks the body,
 * content type or status. TestHandler echoes what the inherited Handler accessors return, so its
 * tests pin down command matching, parameter decoding, number parsing, callbacks and entity
 * filling. The item test runs the example handler against the database.
 */
package com.torrerio.sgis.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class HandlerServletTest
{
    /**
     * Target of getEntity; kept has no matching parameter, so its starting value shows that
     * untouched fields are left alone.
     */
    public static class Bean
    {
        public String s;

        public int i;

        public Long l;

        public Double d;

        public String kept = "kept";
    }

    /** Registered beside the handlers of web.xml; answers with what the Handler methods give. */
    public static class TestHandler extends Handler
    {
        /**
         * Static so the test can read the Bean built inside the servlet call; it holds the last
         * one made.
         */
        static Bean bean;

        @Override
        public String getHandlerKey()
        {
            return "test";
        }

        @Override
        public boolean execute()
        {
            if (is("text"))
            {
                send(getString("v"));
            }
            else if (is("number"))
            {
                sendXML(getInt("v") + " " + getLong("v") + " " + getDouble("v"));
            }
            else
            {
                // Commands other than text and number fill a Bean and echo the command name.
                bean = (Bean) getEntity(Bean.class);
                send(getCommand());
            }
            return true;
        }
    }

    private static final HandlerServlet servlet = new HandlerServlet();

    @BeforeClass
    public static void start() throws Exception
    {
        // Relies on the handler list being the first param-value element in web.xml.
        String handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml"))
                .getElementsByTagName("param-value").item(0).getTextContent();
        MockServletConfig config = new MockServletConfig();
        // The comma and space match the separators that HandlerServlet.init splits on.
        config.addInitParameter("handlers", handlers + ", " + TestHandler.class.getName());
        servlet.init(config);
    }

    /** Sends parameter pairs to the handler with that key, decoded as Tomcat 7 does. */
    private static MockHttpServletResponse call(String key, String... parameters)
            throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sgis/handler/" + key);
        // The servlet routes on path info alone, which the mock does not take from the URI.
        request.setPathInfo("/" + key);
        for (int i = 0; i < parameters.length; i += 2)
        {
            // UTF-8 bytes are turned into ISO-8859-1 characters, so the Chinese assertions only
            // pass if the handler decodes them back.
            request.addParameter(parameters[i],
                    new String(parameters[i + 1].getBytes("UTF-8"), "ISO-8859-1"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    @Test
    public void exampleSavesAndListsItems() throws Exception
    {
        MockHttpServletResponse response = call("item", "command", "save", "name", "中文",
                "price", "2.5");
        assertTrue(response.getContentType().startsWith("application/json"));
        JSONObject item = JSONObject.fromObject(response.getContentAsString());
        assertEquals("中文", item.getString("name"));
        assertEquals(2.5, item.getDouble("price"), 0);
        String list = call("item", "command", "list").getContentAsString();
        assertTrue(list, list.startsWith("{\"total\":"));
        assertTrue(list, list.contains("\"id\":" + item.getInt("id") + ","));
        assertTrue(list, list.contains("\"name\":\"中文\""));
        response = call("item", "command", "drop");
        // The spacing inside the error body is compared exactly.
        assertEquals("{\"error\" : \"unknown command\" }", response.getContentAsString());
        assertTrue(response.getContentType().startsWith("application/json"));
        // Without a command, no command matches.
        assertEquals(response.getContentAsString(), call("item").getContentAsString());
    }

    @Test
    public void requestReachesItsHandlerByKey() throws Exception
    {
        MockHttpServletResponse response = call("test", "command", "text", "v", "中文");
        assertEquals("中文", response.getContentAsString());
        assertTrue(response.getContentType().startsWith("text/html"));
        // A missing v makes the text answer the four letters null.
        assertEquals("null", call("test", "command", "text").getContentAsString());
        // No handler has the key none, so the servlet answers 404 before any handler runs.
        assertEquals(404, call("none").getStatus());
    }

    @Test
    public void numbersAreParsedOrGiveMinusOne() throws Exception
    {
        MockHttpServletResponse response = call("test", "command", "number", "v", "12");
        // One value is read as int, long and double; the double prints as 12.0.
        assertEquals("12 12 12.0", response.getContentAsString());
        assertTrue(response.getContentType().startsWith("text/xml"));
        // An unparsable value and a missing one both give -1 from each numeric accessor.
        assertEquals("-1 -1 -1.0", call("test", "command", "number", "v", "x").getContentAsString());
        assertEquals("-1 -1 -1.0", call("test", "command", "number").getContentAsString());
    }

    @Test
    public void callbackWrapsTheAnswerOnlyWhenItIsAName() throws Exception
    {
        // The name cb.f_$1 wraps the body as a call, while a(b, not being a name, leaves it bare.
        assertEquals("cb.f_$1(x)",
                call("test", "command", "text", "v", "x", "callback", "cb.f_$1").getContentAsString());
        assertEquals("x", call("test", "command", "text", "v", "x", "callback", "a(b").getContentAsString());
    }

    @Test
    public void commandIgnoresCaseAndGetEntityFillsFieldsThatHaveAParameter() throws Exception
    {
        // TEXT still picks the text branch, so is ignores case.
        assertEquals("x", call("test", "command", "TEXT", "v", "x").getContentAsString());
        assertEquals("Entity", call("test", "command", "Entity", "s", "中文", "i", "3", "l", "4", "d",
                "5.5").getContentAsString());
        // String, int, Long and Double fields are converted from parameter text, and the Chinese
        // value survives decoding.
        assertEquals("中文", TestHandler.bean.s);
        assertEquals(3, TestHandler.bean.i);
        assertEquals(Long.valueOf(4), TestHandler.bean.l);
        assertEquals(Double.valueOf(5.5), TestHandler.bean.d);
        assertEquals("kept", TestHandler.bean.kept);
    }
}
