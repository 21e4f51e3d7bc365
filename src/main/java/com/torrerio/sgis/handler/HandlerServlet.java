/*
 * Builds each handler named in the handlers init parameter once at startup and maps it by its key.
 * Each request then goes to the handler whose key follows the slash of the path info. The handler
 * gets the request and response, then runs and ends while its monitor is held, so here one
 * instance serves one request at a time.
 */
package com.torrerio.sgis.handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 运行处理器的Servlet：启动时注册web.xml中列出的处理器，请求按路径中的标识交给处理器
 */
public class HandlerServlet extends HttpServlet
{
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    /**
     * 创建参数handlers中列出的每个处理器，初始化一次并按其唯一标识注册
     */
    @Override
    public void init() throws ServletException
    {
        // Commas, whitespace or both separate the names; trim stops leading space from giving an
        // empty first name.
        for (String name : getInitParameter("handlers").trim().split("[\\s,]+"))
        {
            try
            {
                Handler handler = (Handler) Class.forName(name).newInstance();
                handler.init(getServletContext());
                // A later handler with the same key replaces an earlier one.
                handlers.put(handler.getHandlerKey(), handler);
            }
            catch (ReflectiveOperationException e)
            {
                throw new ServletException(e);
            }
        }
    }

    /**
     * 把请求交给路径中标识的处理器，没有该处理器时返回404
     */
    @Override
    protected void service(HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        String path = request.getPathInfo();
        Handler handler = (path == null) ? null : handlers.get(path.substring(1));
        if (handler == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // 处理器把请求保存在字段中，同一实例不能同时处理两个请求
        synchronized (handler)
        {
            handler.setParameters(request, response);
            handler.execute();
            handler.end();
        }
    }
}
