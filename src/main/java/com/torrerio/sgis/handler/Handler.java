/*
 * Serves as the base for request handlers. A caller passes in the request and response through
 * setParameters, then calls execute, which subclasses write using the typed parameter readers and
 * the send methods. Every reader and sender works through the request and response fields, so
 * setParameters must run first on each request. The readers return null or -1 instead of throwing,
 * and getEntity fills a new object's public fields from parameters of the same name. All send
 * methods pass their text to print, which sets UTF-8 and wraps the body in a function call when a
 * valid callback parameter is present.
 */
package com.torrerio.sgis.handler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;

/**
 * 请求处理类的基类
 */
public abstract class Handler
{
    /**
     * Name of the request parameter that, when it holds a plain name, makes print write the body
     * as a call of that function.
     */
    private static final String CALLBACK = "callback";

    private final String COMMAND = "command";

    private static final String ERROR_TEMPLATE = "{\"error\" : %s }";

    /**
     * Set by setParameters; every reader and sender dereferences it, so calling them before
     * setParameters throws NullPointerException.
     */
    public HttpServletRequest request;

    public HttpServletResponse response;

    private Logger log;

    public Handler()
    {
        // The logger is named after the concrete subclass, so entries show which handler wrote
        // them.
        this.log = Logger.getLogger(this.getClass());
    }

    /**
     * 基本方法：设置请求和响应的对象
     * 
     * @param request
     * @param response
     */
    public void setParameters(HttpServletRequest request,
            HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    /**
     * 获取实体：创建cls的实例，有同名请求参数的公有字段（String、int、long、double）由参数填充
     * 
     * @param cls
     * @return
     */
    public Object getEntity(Class cls)
    {
        // getFields returns the public fields of cls, including inherited ones; private or
        // protected fields are never filled.
        Field[] fields = cls.getFields();

        try
        {
            // newInstance needs an accessible no-argument constructor; when it or a field write
            // fails, the exception is printed and null is returned.
            Object entity = cls.newInstance();
            for (Field f : fields)
            {
                String name = f.getName();
                Class type = f.getType();
                // Fields with no matching parameter keep the value the constructor gave them,
                // rather than -1.
                if (this.request.getParameter(name) == null)
                {
                    continue;
                }
                // Only String and the int, long and double types, boxed or not, are filled; fields
                // of other types are skipped. A non-numeric value still sets a numeric field:
                // age=abc gives -1, while age=30 gives 30.
                if (type == String.class)
                {
                    f.set(entity, getString(name));
                }
                else if (type == int.class || type == Integer.class)
                {
                    f.set(entity, getInt(name));
                }
                else if (type == long.class || type == Long.class)
                {
                    f.set(entity, getLong(name));
                }
                else if (type == double.class || type == Double.class)
                {
                    f.set(entity, getDouble(name));
                }
            }
            return entity;
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据参数名称获取字符串参数值
     * 
     * @param name
     * @return
     */
    public String getString(String name)
    {
        // A missing parameter gives null.
        String re = this.request.getParameter(name);
        try
        {
            if (re != null)
            {
                // Turns the characters back into bytes as ISO-8859-1 and decodes those bytes as
                // UTF-8, which recovers UTF-8 text that the container decoded as ISO-8859-1.
                re = new String(re.getBytes("iso-8859-1"), "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            log.error(e.getMessage(), e);
        }
        return re;
    }

    /**
     * 根据参数名称获取整型参数值(如果值不为整数，返回-1)
     * 
     * @param name
     * @return
     */
    public int getInt(String name)
    {
        String value = this.request.getParameter(name);
        // -1 is returned for a missing parameter, for non-numeric input and for a literal -1, so
        // callers cannot tell them apart.
        int re = -1;
        try
        {
            if (value != null)
            {
                // Values outside int range, such as 3000000000, throw NumberFormatException and
                // also end as -1.
                re = Integer.parseInt(value);
            }
        }
        catch (NumberFormatException e)
        {
            log.error(e.getMessage(), e);
        }
        return re;
    }

    /**
     * 根据参数名称获取长整型参数值
     * 
     * @param name
     * @return
     */
    public long getLong(String name)
    {
        String value = this.request.getParameter(name);
        // As in getInt, -1 stands for a missing, non-numeric or out-of-range value, and also for a
        // literal -1.
        long re = -1L;
        try
        {
            if (value != null)
            {
                re = Long.parseLong(value);
            }
        }
        catch (NumberFormatException e)
        {
            log.error(e.getMessage(), e);
        }
        return re;
    }

    /**
     * Same contract as getLong: -1.0 for non-numeric input and when the parameter is absent.
     */
    public double getDouble(String name)
    {
        String value = this.request.getParameter(name);
        double re = -1.0;
        try
        {
            if (value != null)
            {
                re = Double.parseDouble(value);
            }
        }
        catch (NumberFormatException e)
        {
            log.error(e.getMessage(), e);
        }
        return re;
    }

    /**
     * 获取请求对象的命令
     * 
     * @return
     */
    public String getCommand()
    {
        // Null when the request has no command parameter; unlike is, the value keeps its case.
        return this.request.getParameter(COMMAND);
    }

    /**
     * 辨别请求对象的某个命令
     * 
     * @param commandStr
     * @return
     */
    public boolean is(String commandStr)
    {
        // Without a command parameter, getParameter returns null and this gives false. The
        // comparison ignores case, so "SAVE" matches "save".
        return commandStr.equalsIgnoreCase(this.request.getParameter(COMMAND));
    }

    /**
     * 日志输出
     * 
     * @param 日志字符串
     */
    public void log(String log)
    {
        this.log.info(String.format("【信息】%s", log));
    }

    /**
     * 指定输出返回结果
     * 
     * @param 响应文本
     */
    public void send(String reString)
    {
        // The content type is set before print, which then adds the UTF-8 charset and opens the
        // writer.
        response.setContentType("text/html");
        print(reString);
    }

    /**
     * 以json形式输出返回结果
     * 
     * @param 响应文本
     */
    public void sendJSON(String reString)
    {
        response.setContentType("application/json");
        print(reString);
    }

    /**
     * 以xml形式输出返回结果
     * 
     * @param 响应文本
     */
    public void sendXML(String reString)
    {
        response.setContentType("text/xml");
        print(reString);
    }

    /**
     * 输出错误信息
     * 
     * @param 响应文本
     */
    public void sendError(String msg)
    {
        // msg is quoted and escaped as a JSON string, so "fail" becomes {"error" : "fail" }.
        sendJSON(String.format(ERROR_TEMPLATE, JSONUtils.quote(msg)));
    }

    /**
     * 公用基础方法：初始化(可被子类覆盖)
     * 
     * @param context
     */
    public void init(ServletContext context)
    {

    }

    /**
     * 公用基础方法：额外的处理
     * 
     */
    public void end()
    {

    }

    /**
     * 获取处理器的唯一标识(必须要求子类实现)
     * 
     * @return
     */
    public abstract String getHandlerKey();

    /**
     * 公用基础方法：处理请求业务的方法(必须要求子类实现)
     * 
     */
    public abstract boolean execute();

    /**
     * 公用基础方法：向页面输出响应信息（支持跨域ajax)
     * 
     * @param reString
     */
    private void print(String reString)
    {
        // The encoding has to be set before getWriter, because a writer already obtained keeps its
        // charset.
        response.setCharacterEncoding("utf-8");
        PrintWriter re = null;
        String function = this.request.getParameter(CALLBACK);
        try
        {
            re = response.getWriter();
            // 回调函数名只允许标识符字符，否则按普通结果输出
            if (function == null || !function.matches("[\\w$.]+"))
            {
                re.print(reString);
            }
            else
            {
                // Wraps the body for JSONP: callback=cb and body {"a":1} give cb({"a":1}).
                re.print(function + "(" + reString + ")");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
