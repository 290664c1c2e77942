/*
 * Parses server XML into local model objects with Android's pull parser. InsertEmpToLocal builds
 * one Employee per Emp element, filling fields from child tags and appending it to an instance
 * list on the closing Emp tag. InsertOrgIpToLocal opens the given DBHelper, writes each IP
 * element's address and version through updateUrl when that IP closes, and collects an Organ per
 * Org element. getAPPUpdateURL is a plain substring lookup that does not use the parser. Child
 * tags only take effect after their parent's start tag has created the current object.
 */
package com.example.scalcontact.tool;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;
import com.example.scalcontact.model.Url;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析服务器端返回的XML信息
 *
 */
@SuppressLint("DefaultLocale")
public class ContactWebToLocalXML
{
    public int count = -1;

    /**
     * Shared by every InsertEmpToLocal call on the same instance: each call appends to it and
     * returns the same list, so a reused instance also returns employees from earlier calls.
     */
    private List<Employee> empList = new ArrayList<Employee>();

    @SuppressLint("DefaultLocale")
    public List<Employee> InsertEmpToLocal(String result)
            throws Exception
    {
        // Stays null outside an Emp element, so child tags found outside one are read but
        // discarded.
        Employee mloEmp = null; // 创建一个表示员工的对象
        ByteArrayInputStream tInputStringStream = null;
        try
        {
            if (result != null && !result.trim().equals(""))
            {
                tInputStringStream = new ByteArrayInputStream(result.getBytes());
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        // 将服务器返回的XML信息转换为员工对象
        XmlPullParser pullParser = Xml.newPullParser();
        // 为Pull 解释器设置要解释的XML除数据
        pullParser.setInput(tInputStringStream, "UTF-8");
        int eventType = pullParser.getEventType();
        // 开始解释员工信息
        while (eventType != XmlPullParser.END_DOCUMENT)
        {// 如果没有解释到该xml尾部就继续循环
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    if (pullParser.getName().equals("Emp"))
                    {// 每次进入到标记为Emp的节点的时候就是一个新的员工信息的开始
                        mloEmp = new Employee();
                    }
                    else if (pullParser.getName().equals("CId"))
                    {// 如果是CId则获得文本信息并且设置为员工的Cid
                        // This next() lands on the text event; the loop's next() at the bottom
                        // then moves on past it, so text events never reach the switch.
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            mloEmp.setCid(pullParser.getText());
                        }
                    }
                    else if (pullParser.getName().equals("Nam"))
                    {// 如果是Nam则获得文本信息并且设置为员工姓名
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            mloEmp.setName(pullParser.getText());
                        }
                    }
                    else if (pullParser.getName().equals("Dep"))
                    {// 如果是Dep则获得文本信息并且设置为员工部门号
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            mloEmp.setDepNo(pullParser.getText());
                        }
                    }
                    else if (pullParser.getName().equals("Mob"))
                    {// 如果是Mob则获得文本信息并且设置为员工手机号
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            // 这几名员工不显示手机号
                            if (mloEmp.getName().equals("陈某")
                                    || mloEmp.getName().equals("周某")
                                    || mloEmp.getName().equals("吴某")
                                    || pullParser.getText() == null)
                            {
                                mloEmp.setMobile("");
                            }
                            else
                            {
                                mloEmp.setMobile(pullParser.getText());
                            }

                        }
                    }
                    else if (pullParser.getName().equals("Ph"))
                    {// 如果是Ph则获得文本信息并且设置为员工办公电话
                        eventType = pullParser.next();
                        // An empty Ph element yields null text, stored as an empty string. The
                        // break only leaves the switch, so the loop still advances as usual.
                        if (pullParser.getText() == null)
                        {// 如果是null则转换为""
                            if (null != mloEmp)
                            {
                                mloEmp.setOfficePhone("");
                            }
                            break;
                        }
                        else
                        {
                            if (null != mloEmp)
                            {
                                mloEmp.setOfficePhone(pullParser.getText());
                            }
                        }

                    }
                    else if (pullParser.getName().equals("Ti"))
                    {// 如果是Ti则获得文本信息并且设置为员工职务
                        eventType = pullParser.next();
                        if (pullParser.getText() == null)
                        {// 如果是null则转换为""
                            if (null != mloEmp)
                            {
                                mloEmp.setTitle("");
                            }
                            break;
                        }
                        else
                        {
                            if (null != mloEmp)
                            {
                                mloEmp.setTitle(pullParser.getText());
                            }
                        }

                    }
                    else if (pullParser.getName().equals("Sor"))
                    {// 如果是Sor则获得文本信息并且设置为员工排序
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            // Sor and Ver must hold integer text; otherwise parseInt throws and
                            // the whole parse aborts with that exception.
                            mloEmp.setEmpSort(Integer.parseInt(pullParser
                                    .getText()));
                        }
                    }
                    else if (pullParser.getName().equals("Ver"))
                    {// 如果是Ver则获得文本信息并且设置为员工版本号
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            mloEmp.setVersion(Integer.parseInt(pullParser
                                    .getText()));
                        }
                    }
                    else if (pullParser.getName().equals("Pin"))
                    {
                        // 如果是Pin获得文本信息，并且设置为员工拼音
                        eventType = pullParser.next();
                        if (null != mloEmp)
                        {
                            mloEmp.setPinYin(pullParser.getText());
                        }
                    }
                    else if (pullParser.getName().equals("HC"))
                    {
                        // 如果是HC(首字母)获取文本信息，并且保存到HeadChar中
                        // 首字母数据类型，记录一个员工姓名的拼音中大写字母形成的字符串。

                        eventType = pullParser.next();
                        // 获取首字母（空的HC没有文本）
                        char[] headchar = pullParser.getText() == null ? new char[0] : pullParser.getText().toCharArray();
                        StringBuffer buffer = new StringBuffer();
                        // Only ASCII capitals are kept: text ZhangSan gives ZS.
                        for (char aHeadchar : headchar)
                        {
                            if (aHeadchar >= 'A' && aHeadchar <= 'Z')
                                buffer.append(aHeadchar);
                        }
                        // 大写首字母后接小写首字母
                        String buff = buffer.toString();
                        // Example: ZS becomes ZSzs; text with no capitals gives an empty string.
                        buff = buff + buff.toLowerCase();

                        if (mloEmp != null)
                        {
                            mloEmp.setHeadChar(buff);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Resetting to null after adding makes child tags outside the next Emp element
                    // be ignored rather than overwrite this employee.
                    if (pullParser.getName().equals("Emp"))
                    {// 如果是关闭Emp标签则将本次的员工加入列表
                        empList.add(mloEmp);
                        mloEmp = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = pullParser.next();
            // 获取下一个事件类型，直到文档的末尾
        }

        // Returns the accumulated field, not a fresh list.
        return empList;
    }

    /**
     * 获取解析后的APP服务器的升级地址
     *
     * @param appUpdateXML 解析APP升级XML
     * @return String App升级地址，没有时返回""
     */
    public static String getAPPUpdateURL(String appUpdateXML)
    {
        // Takes the text between the first opening and the first closing UpdateUrl tag, without
        // trimming or unescaping; for example <r><UpdateUrl>u</UpdateUrl></r> gives u.
        String start = "<UpdateUrl>";
        String end = "</UpdateUrl>";
        String url = "";
        if (appUpdateXML.contains(start))
        {
            int s = appUpdateXML.indexOf(start);
            int e = appUpdateXML.indexOf(end);
            url = appUpdateXML.substring(s + start.length(), e);
        }
        return url;
    }

    /**
     * 解析组织机构IP表和部门信息，IP地址保存到本地数据库中
     *
     * @param requResult 请求到的返回结果
     * @param OrgIPVer      组织机构IP版本号
     * @param sqldb      数据库操作对象
     * @return 解析出的部门列表
     * @throws Exception
     */
    public List<Organ> InsertOrgIpToLocal(String requResult, int OrgIPVer, DBHelper sqldb)
            throws Exception
    {
        // Opened before parsing because each closing IP tag writes through sqldb.updateUrl during
        // the loop; it is opened even when the method then returns null.
        sqldb.openDatabase(); // 数据库操作需要使用到
        Url url = null;
        Organ org = null;
        ByteArrayInputStream tInputStringStream = null;
        try
        {
            if (requResult != null && !requResult.trim().equals(""))
            {
                // 将传进的字符串转化为字节流
                tInputStringStream = new ByteArrayInputStream(requResult.getBytes());
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        // 为Pull 解释器设置要解释的XML除数据
        pullParser.setInput(tInputStringStream, "UTF-8");
        // Filled only on closing Org tags, in document order.
        List<Organ> orgList = new ArrayList<Organ>();
        int eventType = pullParser.getEventType();
        // 开始解释返回的XML文件
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            // 如果没有解释到该xml尾部就继续循环

            switch (eventType)
            {
                case XmlPullParser.START_TAG:

                    // 如果是IP则实例化一个新的地址对象
                    if (pullParser.getName().equals("IP"))
                    {

                        // Address and Ver tags update this object until its closing IP tag hands
                        // it to the database.
                        url = new Url();
                    }
                    else if (pullParser.getName().equals("Address"))
                    { // 如果是Address则将返回的值设定到IP地址上
                        eventType = pullParser.next();
                        if (null != url)
                        {
                            url.setUrl(pullParser.getText());
                         }
                    }
                    else if (pullParser.getName().equals("Ver"))
                    {
                        // Ver goes to the current Url only; no Organ field takes it in this
                        // method.
                        eventType = pullParser.next();
                        if (null != url)
                        {


                            url.setUrlVersion(Integer.parseInt(pullParser
                                    .getText()));
                        }
                    }
                    else if (pullParser.getName().equals("Org"))
                    {
                        org = new Organ();
                    }
                    else if (pullParser.getName().equals("DId"))
                    {
                        eventType = pullParser.next();
                        if (null != org)
                        {
                            org.setDepNo(pullParser.getText());
                        }

                    }
                    else if (pullParser.getName().equals("Nam"))
                    {
                        eventType = pullParser.next();
                        if (null != org)
                        {
                            org.setDepName(pullParser.getText());
                        }
                    }
                    else if (pullParser.getName().equals("Sort"))
                    {
                        eventType = pullParser.next();
                        if (null != org)
                        {
                            org.setDepSort(Integer.parseInt(pullParser.getText()));
                        }
                    }
                    else if (pullParser.getName().equals("DepVer"))
                    {
                        eventType = pullParser.next();
                        if (null != org)
                        {
                            org.setDepVersion(Integer.parseInt(pullParser.getText()));
                        }
                    }
                    else if (pullParser.getName().equals("Up"))
                    {
                        eventType = pullParser.next();
                        if (null != org)
                        {
                            org.setUpLevel(pullParser.getText());
                        }

                        // 9位且以000027开头的部门，上级固定为000027
                        if (org != null &&
                                9 == org.getDepNo().length() &&
                                "000027".equals(org.getDepNo().substring(0, 6)))
                        {
                            // Example: DId 000027005 gets up level 000027 whatever Up held. The
                            // check reads the number set by DId, so DId must come before Up inside
                            // Org.
                            org.setUpLevel("000027");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The Url is written to the database as soon as its IP element closes, whereas
                    // Org entries are only collected and returned.
                    if (pullParser.getName().equals("IP"))
                    {
                        // 如果读取IP遇到尾部则将其中的数据保存到数据库中
                        sqldb.updateUrl(url);
                        // Reset so Address or Ver tags outside an IP element are ignored.
                        url = null;
                    }
                    if (pullParser.getName().equals("Org"))
                    {
                        orgList.add(org);
                        org = null;

                    }

                    break;
                default:
                    break;
            }
            eventType = pullParser.next();
        }
        // Only IP data is written inside this method; the departments are just returned.
        return orgList;
    }
}
