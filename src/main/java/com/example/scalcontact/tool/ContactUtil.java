/*
 * Two lookup helpers over the key sets of string maps, testing whether a department or employee
 * number is already known.
 */
package com.example.scalcontact.tool;

import java.util.Map;

public class ContactUtil
{

	// 判断部门的上级部门是否已存在
	public static boolean isDepExsits(Map<String, String> depMap, String mlDepNo)
	{

		if (depMap != null && depMap.size() > 0)
		{
			for (String mlDepNoTemp : depMap.keySet())
			{
				// Prefix match: a key 000027 makes 000027005 count as present; a null or empty map
				// always gives false.
				if (mlDepNo.startsWith(mlDepNoTemp))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	// 判断员工是否已存在
	public static boolean isEmpExsits(Map<String, String> empmap, String mcEmpNo)
	{

		if (empmap != null && empmap.size() > 0)
		{
			for (String mlEmpNoTemp : empmap.keySet())
			{
				if (mcEmpNo.equals(mlEmpNoTemp))
				{
					return true;
				}
			}
		}
		return false;
	}
}
