/*
 * Wraps fastjson parsing and serialization so that any exception comes back as null: fromJson
 * builds an instance of the given class from JSON text, and toJson writes any object as JSON.
 */
package com.unicom.iap.utils;

import com.alibaba.fastjson.JSON;

/**
 * json 转换工具类
 */
public final class JsonUtil
{
	/**
	 * 将json字符串转换为 bean
	 * 
	 * @param json_string
	 * @param c
	 * @return
	 */
	public static Object fromJson(String json_string, Class<?> c)
	{
		Object object = null;
		try
		{
			object = JSON.parseObject(json_string, c);
		}
		catch (Exception e)
		{
			object = null;
		}
		return object;
	}

	public static String toJson(Object object)
	{
		String json_string = null;
		try
		{
			json_string = JSON.toJSONString(object);
		}
		catch (Exception e)
		{
			json_string = null;
		}
		return json_string;
	}

}
