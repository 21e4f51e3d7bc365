/*
 * Serves the item key. The save command fills an Item from the request parameters, stores it in a
 * transaction and answers with the Item as JSON. The list command answers with every stored Item
 * as grid data. Any other command, or none, gets a JSON error and a false result.
 */
package com.torrerio.sgis.example;

import java.util.List;

import com.torrerio.sgis.handler.Handler;
import com.torrerio.sgis.utility.JSONCreator;
import com.torrerio.sgis.utility.JSONHelper;

/**
 * 示例处理器：命令save保存一个Item，命令list以表格数据列出全部Item
 */
public class ItemHandler extends Handler
{
    private final ItemDao dao = new ItemDao();

    /**
     * 处理器的唯一标识
     */
    @Override
    public String getHandlerKey()
    {
        return "item";
    }

    /**
     * 按命令保存或列出Item，其他命令输出错误信息
     */
    @Override
    public boolean execute()
    {
        if (is("save"))
        {
            Item item = (Item) getEntity(Item.class);
            dao.getSession().beginTransaction();
            dao.save(item);
            dao.getSession().getTransaction().commit();
            log("saved item " + item.id);
            sendJSON(JSONHelper.toString(item));
        }
        else if (is("list"))
        {
            dao.getSession().beginTransaction();
            List items = dao.findByHql("from Item");
            dao.getSession().getTransaction().commit();
            // ZIP_NOZIP writes each row as a full object rather than as a field list with value
            // arrays.
            sendJSON(JSONCreator.toGridData(items, JSONCreator.ZIP_NOZIP));
        }
        else
        {
            sendError("unknown command");
            return false;
        }
        return true;
    }
}
