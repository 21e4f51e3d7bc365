/*
 * Provides generic Hibernate data access for one entity type, given by the type argument of a
 * subclass. Every method gets its session from getSession, which returns the current session of
 * one static SessionFactory, so the caller must set up the session context and transaction around
 * these calls. Queries are HQL with positional parameters bound from the varargs in order.
 * Failures are caught and printed rather than thrown: lookups then return null, counts and bulk
 * updates return -1, and save, update and delete return false.
 */
package com.torrerio.sgis.utility.db;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * 数据库基本访问类
 * 
 * 用于范型实现，此为基类
 * 
 * 包含了基本的数据库操作方法
 * 
 * @param <T>
 */
public class BaseDao<T>
{
    // 由classpath上的hibernate.cfg.xml建立的唯一SessionFactory
    private static final SessionFactory SESSION_FACTORY = new Configuration()
            .configure().buildSessionFactory();

    /**
     * 获取Session对象的基本方法
     * 
     * 返回当前线程绑定的Session，事务由调用者开启和提交
     * 
     * @return
     */
    public Session getSession()
    {
        // getCurrentSession depends on the configured current-session context and throws when none
        // is configured.
        return SESSION_FACTORY.getCurrentSession();
    }

    /**
     * 通过ID取得实体（get方式）
     * 
     * @param id
     * @return
     */
    public T findById(Serializable id)
    {
        Session session = null;
        T obj = null;

        try
        {
            // Reads T from the generic superclass, so this works only on a subclass such as class
            // UserDao extends BaseDao<User>, which gives User. A plain BaseDao has no
            // ParameterizedType superclass, so the cast throws and null is returned.
            Class<T> entityClass = (Class<T>) ((ParameterizedType) this
                    .getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            session = getSession();
            // get queries at once and returns null when no row has this id.
            obj = session.get(entityClass, id);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return obj;
    }

    /**
     * 通过ID取得实体（load方式）
     * 
     * @param id
     * @return
     */
    public T loadById(Serializable id)
    {
        Session session = null;
        T obj = null;

        try
        {

            Class<T> entityClass = (Class<T>) ((ParameterizedType) this
                    .getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            session = getSession();
            // load may return an uninitialized proxy without querying the database; a missing row
            // only raises an exception when the proxy is first used, outside this try.
            obj = session.load(entityClass, id);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return obj;
    }

    /**
     * 通过hql语句取得实体内容列表
     * 
     * @param hql
     * @param args
     * @return
     */
    public ArrayList<T> findByHql(String hql, Object... args)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;
        try
        {
            // 初始化会话
            session = getSession();
            query = session.createQuery(hql);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                // Indexes start at 0 and bind the ? placeholders in order, so findByHql("from User
                // where name = ? and age > ?", "a", 18) binds both.
                query.setParameter(index, args[index]);
            }

            // 查询
            oRst = (ArrayList<T>) query.list();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oRst;
    }

    /**
     * 通过hql语句取得分页实体内容列表
     * 
     * @param hql
     * @param start
     * @param end
     * @param args
     * @return
     */
    public ArrayList<T> findByHql(String hql, int start, int end,
            Object... args)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;
        try
        {
            // 初始化会话
            session = getSession();
            query = session.createQuery(hql);
            // end is passed as the maximum row count, not as a last index: start 20 and end 10
            // return rows 21 to 30.
            query.setFirstResult(start);
            query.setMaxResults(end);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                query.setParameter(index, args[index]);
            }

            // 查询
            oRst = (ArrayList<T>) query.list();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oRst;
    }

    /**
     * 直接通过hql语句取得实体内容的方法
     * 
     * @param hql
     * @return
     */
    public ArrayList<T> findByHql(String hql)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;
        try
        {
            // 初始化会话
            session = getSession();
            // The hql text is run as given, with no parameters bound.
            query = session.createQuery(hql);

            // 查询
            oRst = (ArrayList<T>) query.list();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oRst;
    }

    /**
     * 以分页的方式直接通过hql语句取得实体内容的方法
     * 
     * @param hql
     * @param start
     * @param end
     * @return
     */
    public ArrayList<T> findByHql(String hql, int start, int end)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;
        try
        {
            // 初始化会话
            session = getSession();

            // 查询
            query = session.createQuery(hql);
            // Same paging as the overload with args: start rows are skipped and at most end rows
            // are returned.
            query.setFirstResult(start);
            query.setMaxResults(end);
            oRst = (ArrayList<T>) query.list();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oRst;
    }

    /**
     * 通过hql语句取得符合条件的实体数量
     * 
     * @param hql
     * @param args
     * @return
     */
    public int findCountByHql(String hql, Object... args)
    {
        Session session = null;
        Query query = null;
        int retVal = 0;
        try
        {
            // 初始化会话
            session = getSession();
            // Because of this prefix, hql must begin at its from clause: "from User where age > ?"
            // becomes "select count(*) from User where age > ?".
            query = session.createQuery("select count(*) " + hql);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                query.setParameter(index, args[index]);
            }

            // 查询
            retVal = ((Number) query.uniqueResult()).intValue();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // -1 marks failure, which keeps it apart from a true count of 0.
            retVal = -1;
        }
        return retVal;
    }

    /**
     * 直接通过hql语句取得结果集数量的方法
     * 
     * @param hql
     * @return
     */
    public int findCountByHql(String hql)
    {
        Session session = null;
        Query query = null;
        int retVal = 0;
        try
        {
            // 初始化会话
            session = getSession();

            // 查询
            query = session.createQuery("select count(*) " + hql);
            // Hibernate returns the count as a Number, so intValue also handles Long results.
            retVal = ((Number) query.uniqueResult()).intValue();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retVal = -1;
        }
        return retVal;
    }

    /**
     * 实体对象新增
     * 
     * @param obj
     * @return
     */
    public boolean save(T obj)
    {
        boolean retval = false;

        try
        {
            Session session = this.getSession();
            // true means only that no exception was thrown here; SQL that the session defers to
            // flush or commit can still fail later.
            session.save(obj);

            retval = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * 实体对象修改
     * 
     * @param obj
     * @return
     */
    public boolean update(T obj)
    {
        boolean retval = false;

        try
        {
            Session session = this.getSession();
            // update attaches a detached object to the session, and true has the same meaning as
            // in save.
            session.update(obj);

            retval = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * 实体对象删除
     * 
     * @param obj
     * @return
     */
    public boolean delete(T obj)
    {
        boolean retval = false;

        try
        {
            Session session = this.getSession();
            // true has the same meaning as in save.
            session.delete(obj);
            retval = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * 通过Sql语句直接删除符合条件的结果集
     * 
     * @param hql
     * @param args
     * @return
     */
    public int deleteBySql(String hql, Object... args)
    {
        Session session = null;
        Query query = null;
        int retval = 0;
        try
        {
            // 初始化会话
            session = getSession();
            // hql here is an HQL bulk delete run through executeUpdate, which returns the number
            // of affected rows.
            query = session.createQuery(hql);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                query.setParameter(index, args[index]);
            }

            // 查询
            retval = query.executeUpdate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retval = -1;
        }
        return retval;
    }

    /**
     * 通过Sql语句直接更新符合条件的结果集
     * 
     * @param hql
     * @param args
     * @return
     */
    public int updateBySql(String hql, Object... args)
    {
        Session session = null;
        Query query = null;
        int retval = 0;
        try
        {
            // 初始化会话
            session = getSession();
            // Bulk HQL update; the return value counts affected rows, or is -1 on failure.
            query = session.createQuery(hql);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                query.setParameter(index, args[index]);
            }

            // 查询
            retval = query.executeUpdate();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retval = -1;
        }
        return retval;
    }

    /**
     * 通过hql语句查询唯一结果并返回其字符串形式
     */
    public String findStrBySql(String hql)
    {
        Session session = null;
        Query query = null;
        String retval = null;
        try
        {
            // 初始化会话
            session = getSession();
            // uniqueResult is null when no row matches, so toString throws and null is returned;
            // more than one row also fails and gives null.
            query = session.createQuery(hql);

            // 查询
            retval = query.uniqueResult().toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return retval;
    }

    /**
     * 匹配唯一一条实体信息
     * 
     * @param hql
     * @param args
     * @return
     */
    public T findEntityByHql(String hql, Object... args)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;

        T retVal = null;
        try
        {
            // 初始化会话
            session = getSession();
            query = session.createQuery(hql);

            // 循环参数
            int size = args.length;
            for (int index = 0; index < size; index++)
            {
                query.setParameter(index, args[index]);
            }

            // 查询，匹配取第一个结果
            oRst = (ArrayList<T>) query.list();
            if (oRst != null
                    && oRst.size() > 0)
            {
                // Only the first match is returned, although list loads every matching row; with
                // no match or on failure the result is null.
                retVal = oRst.get(0);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * 直接通过hql语句匹配结果集第一个实体
     * 
     * @param hql
     * @return
     */
    public T findEntityByHql(String hql)
    {
        Session session = null;
        Query query = null;
        ArrayList<T> oRst = null;

        T retVal = null;
        try
        {
            // 初始化会话
            session = getSession();
            query = session.createQuery(hql);

            // 查询，匹配取第一个结果
            oRst = (ArrayList<T>) query.list();
            // Same first-match rule as the overload with args, with no parameters bound.
            if (oRst != null
                    && oRst.size() > 0)
            {
                retVal = oRst.get(0);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retVal;
    }

}
