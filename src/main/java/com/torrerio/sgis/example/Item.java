/*
 * Persistent record of a name and a price, set through its public fields and read through its
 * getters for JSON output; the id stays null until a save generates it.
 */
package com.torrerio.sgis.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 示例实体：公有字段由Handler.getEntity填充，get方法供JSON输出
 */
@Entity
public class Item
{
    @Id
    @GeneratedValue
    public Integer id;

    public String name;

    public double price;

    /**
     * 获取编号
     * 
     * @return
     */
    public Integer getId()
    {
        return id;
    }

    /**
     * 获取名称
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * 获取价格
     * 
     * @return
     */
    public double getPrice()
    {
        return price;
    }
}
