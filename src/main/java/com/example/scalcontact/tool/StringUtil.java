package com.example.scalcontact.tool;

public class StringUtil {
	  
	    /**
	     * 字符编码转换： UUID String to byte[] 
	     * @param uuid	 e.g. 8487883E-0C6F-D93F-06D9-BCC47CB84E36
	     */       
	    public static byte[]   uuidToBytes(String uuid) throws Exception
	    {      
	      	String uuidNoLine= uuid.replaceAll("\\-","");
	    	byte[]   btnew = new byte[16];
			for(int i=0;i<uuidNoLine.length(); i=i+2)
			{
				String ch   = uuidNoLine.substring(i,i+1);
	    		int   chi   = Integer.parseInt(ch,16);  
				String cl   = uuidNoLine.substring(i+1,i+2);
				int   cli   = Integer.parseInt(cl,16);  
				byte   b   = (byte)((chi   <<   4)   |   cli); 
				btnew[i/2] = b;
			}
			return btnew;
	    }
	    
	    /**
	     * Function: check for a null, empty or blank string
	     * @param str : the string to check
	     */
        public static boolean empty(String str) 
        {
            if ((str == null) || ("".equals(str.trim())) || (str.length()==0))
            {
                return true;
            }
            else{
                return false;
            }
        }
	    	    
}
