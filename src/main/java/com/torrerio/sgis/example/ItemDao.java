package com.torrerio.sgis.example;

import com.torrerio.sgis.utility.db.BaseDao;

/**
 * 示例实体的数据库访问类
 */
public class ItemDao extends BaseDao<Item>
{
}
