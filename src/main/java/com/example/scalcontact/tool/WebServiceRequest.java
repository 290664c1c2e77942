/*
 * Calls a SOAP web service through ksoap2, with one static method per remote operation. Each
 * method builds a SoapObject request, sends it in a SOAP 1.1 envelope with .NET encoding to the
 * configured url, and returns the response text. login stores the user id and password in static
 * fields. appUpdate, check, updateEmp and updateOrgAndIp copy those fields into a MySoapHeader
 * header, so login or the setters must run first for the header to carry credentials. On any
 * exception every method returns the exception message in place of a response, so callers get both
 * outcomes as a plain String.
 */
package com.example.scalcontact.tool;

import java.lang.reflect.Field;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebServiceRequest {
	/**
	 * This namespace is prefixed both to each request element and to each SOAPAction passed to
	 * call.
	 */
	private static String _NAMESPACE = "http://tempuri.org/";
	/**
	 * Read once at class load from the system property scalcontact.ws.url, with a built-in default
	 * used when the property is unset.
	 */
	private static String url = System.getProperty("scalcontact.ws.url", "http://203.0.113.10:8383//Service.asmx");
	/**
	 * Both stay null until login or the setters assign them.
	 */
	private static String id=null;
	private static String passwd=null;
	
	/**
	 * Sends the id and password as plain properties of UserValidateNoEncoding, with no SOAP
	 * header.
	 */
	public static String login(String cid, String psw) {
		String result = "";
		// The credentials are saved before the call, so they stay set for later header-based
		// requests even if validation fails or the call throws.
		id=cid;
		passwd=psw;
		try {
			SoapObject request = new SoapObject(_NAMESPACE, "UserValidateNoEncoding");
			request.addProperty("cid", cid);
			request.addProperty("psw", psw);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the body in the form an ASP.NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE http = new HttpTransportSE(url);
			http.call(_NAMESPACE+"UserValidateNoEncoding", envelope);
			// A reply with no response leaves result as the empty string. The cast assumes the
			// reply is a primitive.
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			// Any exception, including a failed cast or a network error, becomes the result. The
			// result is null if the exception carries no message.
			result = e.getMessage();
		}

		return result;
	}
	
	public static String appUpdate(int version) {
		String result = "";
		// The version is embedded in an XML command string sent as the text of the single cmd
		// property. Unlike in GetAppList, the angle brackets are not escaped here.
		String cmd = "<Root><Command>AppUpdateCheck</Command><Source>Android</Source><Data><AppVersion>" + Integer.toString(version) + "</AppVersion></Data></Root>";
		try {
			SoapObject request = new SoapObject(_NAMESPACE, "AppUpdateCheck");
			request.addProperty("cmd", cmd);
			
			// Builds a MySoapHeader element whose Name and Password children hold the stored id
			// and passwd. check, updateEmp and updateOrgAndIp repeat this same block.
			Element[] header = new Element[1];
            header[0] = new Element().createElement(_NAMESPACE, "MySoapHeader");
			Element name = new Element().createElement(_NAMESPACE, "Name");
            name.addChild(Node.TEXT, id);
            header[0].addChild(Node.ELEMENT, name);
			Element password = new Element().createElement(_NAMESPACE, "Password");
	        password.addChild(Node.TEXT, passwd);
	        header[0].addChild(Node.ELEMENT, password);
	
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.dotNet = true;
		   
		    // Reflection scans the fields declared directly on SoapSerializationEnvelope for one
		    // named headerOut. The header is attached only when that scan finds it.
		    boolean flag =false;    
		    Field[] fields = SoapSerializationEnvelope.class.getDeclaredFields();    
		    for(Field field: fields) {    
		    	if(field.getName().equals("headerOut")) {  
		    		flag = true;  
		    		break;   
		    	}    
		    }
            if(flag) 
                envelope.headerOut = header;
            
            // bodyOut and setOutputSoapObject both point the envelope body at the same request.
            envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(url);
			ht.call(_NAMESPACE+"AppUpdateCheck", envelope); 
            
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			result = e.getMessage();
		}

		return result;
	}
	
	/**
	 * appID is joined into the command unescaped, and then the whole command is entity-encoded.
	 */
	public static String GetAppList(String appID) {
		String result = "";
		String cmd = "<Root><Command>GetAppList</Command><Source>Android</Source><Data><InstalledApp>"+ appID + "</InstalledApp></Data></Root>";
		
		// Every < and > becomes &lt; and &gt;, so <Root> is sent as &lt;Root&gt;.
		cmd=cmd.replaceAll("<", "&lt;") ; 
		cmd =cmd.replaceAll(">", "&gt;") ; 

		try {
			SoapObject request = new SoapObject(_NAMESPACE, "GetAppList");
			request.addProperty("cmd", cmd);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE http = new HttpTransportSE(url);
			http.call(_NAMESPACE+"GetAppList", envelope);
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			result = e.getMessage();
		}

		return result;
	}
	
	/**
	 * check update,return updateInfo
	 * @param version employee data version
	 * @param depVersion organization data version
	 * @param IPVersion IP data version
	 * @return the raw update info, or the error message
	 */
	public static String check(int version,int depVersion,int IPVersion) {
		// Logs the three versions to standard output, then sends them as the empVer, orgVer and
		// ipVer properties of newCheckUpdate.
		System.out.println("员工版本号："+version);
		System.out.println("组织版本号："+depVersion);
		System.out.println("IP版本号："+IPVersion);
		String result = "";
		try {
			SoapObject request = new SoapObject(_NAMESPACE, "newCheckUpdate");
			request.addProperty("empVer", version);
			request.addProperty("orgVer", depVersion);
			request.addProperty("ipVer", IPVersion);
			
			Element[] header = new Element[1];
            header[0] = new Element().createElement(_NAMESPACE, "MySoapHeader");
			Element name = new Element().createElement(_NAMESPACE, "Name");
            name.addChild(Node.TEXT, id);
            header[0].addChild(Node.ELEMENT, name);
			Element password = new Element().createElement(_NAMESPACE, "Password");
	        password.addChild(Node.TEXT, passwd);
	        header[0].addChild(Node.ELEMENT, password);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Unlike in appUpdate, the credential header is assigned here without a reflection
            // check.
            envelope.headerOut = header;
            envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			HttpTransportSE http = new HttpTransportSE(url);
			http.call(_NAMESPACE+"newCheckUpdate", envelope); 
		
			
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}
	
	/**
	 * update the employInfo
	 * @param version employee data version
	 * @param start first record number
	 * @param end last record number
	 * @return the raw employee data, or the error message
	 */
	public static String updateEmp(int version,int start,int end){
		// UpdateDataManager calls this with 1-based inclusive bounds, in batches of up to 200
		// records.
		System.out.println("员工版本号："+version);
		System.out.println("开始号："+start);
		System.out.println("结束号："+end);
		String result = "";
		try {
			SoapObject request = new SoapObject(_NAMESPACE, "updateEmp");
			request.addProperty("version", version);
			request.addProperty("start ", start);
			request.addProperty("end ", end);
			
			Element[] header = new Element[1];
            header[0] = new Element().createElement(_NAMESPACE, "MySoapHeader");
			Element name = new Element().createElement(_NAMESPACE, "Name");
            name.addChild(Node.TEXT, id);
            header[0].addChild(Node.ELEMENT, name);
			Element password = new Element().createElement(_NAMESPACE, "Password");
	        password.addChild(Node.TEXT, passwd);
	        header[0].addChild(Node.ELEMENT, password);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.headerOut = header;
            envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			HttpTransportSE http = new HttpTransportSE(url);
			http.call(_NAMESPACE+"updateEmp", envelope); 
	
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			result = e.getMessage();
		}

		
		
		
		return result;
	}
	
	/**
	 * Fetches organization and IP data for the two given versions in one call. UpdateDataManager
	 * parses the reply into its organization list.
	 */
	public static String updateOrgAndIp(int orgVersion,int ipVersion){
		
		String result = "";
		try {
			SoapObject request = new SoapObject(_NAMESPACE, "updateOrgAndIp");
			request.addProperty("OrgVersion", orgVersion);
			request.addProperty("IpVersion", ipVersion);
			
			Element[] header = new Element[1];
            header[0] = new Element().createElement(_NAMESPACE, "MySoapHeader");
			Element name = new Element().createElement(_NAMESPACE, "Name");
            name.addChild(Node.TEXT, id);
            header[0].addChild(Node.ELEMENT, name);
			Element password = new Element().createElement(_NAMESPACE, "Password");
	        password.addChild(Node.TEXT, passwd);
	        header[0].addChild(Node.ELEMENT, password);
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.headerOut = header;
            envelope.bodyOut = request;
			envelope.setOutputSoapObject(request);
			HttpTransportSE http = new HttpTransportSE(url);
			http.call(_NAMESPACE+"updateOrgAndIp", envelope); 
			
			if (envelope.getResponse() != null) {
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				result = response.toString();
			}
		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * The header-building methods read these credentials. Setting them affects later headers the
	 * same way login does, without contacting the service.
	 */
	public static String getId() {
		return id;
	}

	public static void setId(String id) {
		WebServiceRequest.id = id;
	}

	public static String getPasswd() {
		return passwd;
	}

	public static void setPasswd(String passwd) {
		WebServiceRequest.passwd = passwd;
	}
	
	
	
}
