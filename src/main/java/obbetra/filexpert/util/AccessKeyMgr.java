/*
 * Supplies credential strings for cloud services. Each value comes from getKeyOrSecret, which
 * hands a slot number and a fallback string to Tools.aaa and decrypts the result with a new DES
 * instance; nothing is cached, so every call repeats that work. The public getters for the Snda,
 * AliYun and Amazon credentials delegate to their FromC counterparts, and the Dropbox and
 * SkyDriver selectors choose a variant from FeUtil.getFeVersionFlag.
 */
package obbetra.filexpert.util;

import com.valvolio.util.Tools;

public class AccessKeyMgr {

	public static String getSndaAccessKey() {
		return getSndaAccessKeyFromC();
	}

	public static String getSndaAccessSecret() {
		return getSndaAccessSecretFromC();
	}
	
	public static String getAliYunAccessKey() {
		return getAliYunAccessKeyFromC();
	}

	public static String getAliYunAccessSecret() {
		return getAliYunAccessSecretFromC();
	}

	public static String getAmazonAccessKey() {
		return getAmazonAccessKeyFromC();
	}

	public static String getAmazonAccessSecret() {
		return getAmazonAccessSecretFromC();
	}
	
	private static String decodeString(String keydata) {
		return Fun(keydata);
	}	
	
	
	
	public static String Fun(final String str) 
	{
		DES mydes = new DES();
		String temp = null;
		
		return mydes.decrypt(temp);
	}


	public static String getVdiskSecretFromC()
	{		
		return getKeyOrSecret(1,"WI6DCamGlCuBMZlE7Y5MbufCS");
	}
	
	public static String getVdiskKeyFromC()
	{		
		return getKeyOrSecret(2,"SmgNPEU8IsaVbN0VTQOmJASz");
	}
	
	public static String getBoxnetKeyFromC()
	{		
		return getKeyOrSecret(21,"0hWSjlIM05VTDcyaTVFZVY");
	}
    
    public static String getGDriverClientSecretFromC()
    {
    	return getKeyOrSecret(20,"oybmlvRnpyT3UybzRmaW9NY");
    }
    
    
    public static String getGDriverClientIDFromC()
    {		
    	return getKeyOrSecret(19,"lptdC84UHRhmlvRnpyaTVFZVY5T3p");
    }
    /**
     * Has no slot of its own: it returns the version 1 value from slot 15, so
     * getSkyDriverFeVersionFromC yields the same string for flag 0 and for any unknown flag.
     */
    public static String getSkyDriverFeVersion5FromC()
    {
    	return getSkyDriverFeVersion1FromC();
    }
    public static String getSkyDriverFeVersion4FromC()
    {
    	return getKeyOrSecret(18,"jlLFJyxOXJ8q9A1ilFGoiad");
    }
    public static String getSkyDriverFeVersion3FromC()
    {
    	return getKeyOrSecret(17,"pWNkJFTDATDcxSkKLAkqASJK");
    }
    public static String getSkyDriverFeVersion2FromC()
    {
    	return getKeyOrSecret(16,"DY2D9tAPuaCU63GBNszGwfn"); 
    }
    public static String getSkyDriverFeVersion1FromC()
    {		
    	return getKeyOrSecret(15,"DNsy6UsDYQibOTMWI6Jl9H9oDT"); 
    }
    public static String getSugarSyncSecretFromC()
    {
    	String key = "laQ1VGQg==S0hWSjUpWNkJF";
    	return getKeyOrSecret(14,key); 
    }
    public static String getSugarSyncKeyFromC()
    {
    	return getKeyOrSecret(13,"lvSfrudOQrNOxFB63VBEypS37x");  
    }
    public static String getKDriverSecretFromC()
    {
    	return getKeyOrSecret(12,"kJLKHPU7GGIchZ51yn5MRg");  
    }
    public static String getKDriverKeyFromC()
    {		
    	return getKeyOrSecret(11,"C85NAYqE9hKzHJMR4");   
    }

	public static String getDropboxChinaHDSecretFromC()
	{
		return getKeyOrSecret(10,"POFO2yekjlHd4OOlP9WRNG");   
	}	

	/**
	 * Dropbox slots come in pairs four apart: keys use 3 to 6 and secrets 7 to 10, so this HD key
	 * at 6 matches the HD secret at 10, and the phone key at 3 matches the phone secret at 7.
	 */
	public static String getDropboxChinaHDKeyFromC()
	{
		return getKeyOrSecret(6,"bzWuyC8CWDACG2tTHqrgfI");
	}
	public static String getDropboxChinaPhoneSecretFromC()
	{
		return getKeyOrSecret(9,"Gd9OwxieL3ele9GTgxGT");
	}
	public static String getDropboxChinaPhoneKeyFromC()
	{
		return getKeyOrSecret(5,"eHzMW2xQ9jCRhQuLYcSWk");   
	}
	public static String getDropboxPadSecretFromC()
	{
		return getKeyOrSecret(8,"aLdsASDuOQ=qwFDsdcx==");    
	}
	public static String getDropboxPadKeyFromC()
	{
		return getKeyOrSecret(4,"QWuRyYfSzBkJb8HK=IpeHqTpN");   
	}	

	public static String getDropboxPhoneSecretFromC()
	{		
		return getKeyOrSecret(7,"9UWjsXnuPPggJhFsv2IbcyDKM");
	}
	
	public static String getDropboxPhoneKeyFromC()
	{		
		return getKeyOrSecret(3,"hkSwIpb67NIkuIkaJIkzNftqSLC");   
	}
	
	/**
	 * Flag 0 picks the phone key, 1 the pad key, 2 the China phone key and 3 the China HD key; any
	 * other flag falls back to the phone key, so the empty initial value is always replaced.
	 */
	public static String getDropboxKeyFromC(){
		String key = "";
		switch(FeUtil.getFeVersionFlag()){
		case 0:
			key =getDropboxPhoneKeyFromC();
			break;
		case 1:
			key = getDropboxPadKeyFromC();
			break;
		case 2:
			key = getDropboxChinaPhoneKeyFromC();
			break;
		case 3:
			key = getDropboxChinaHDKeyFromC();
			break;
		default:
			key  = getDropboxPhoneKeyFromC();
		}
		return key;
	}
	
	/**
	 * Uses the same flag-to-variant mapping as getDropboxKeyFromC, so a key and secret fetched
	 * under one flag belong to the same Dropbox variant.
	 */
	public static String getDropboxSecretFromC(){
		String secret = "";
		switch(FeUtil.getFeVersionFlag()){
		case 0:
			secret =getDropboxPhoneSecretFromC();
			break;
		case 1:
			secret = getDropboxPadSecretFromC();
			break;
		case 2:
			secret = getDropboxChinaPhoneSecretFromC();
			break;
		case 3:
			secret = getDropboxChinaHDSecretFromC();
			break;
		default:
			secret  = getDropboxPhoneSecretFromC();
		}
		return secret;
	}

	public static String getAmazonAccessSecretFromC(){		
		return getKeyOrSecret(27,"2S8cCQxvAO16NCRinYmhdV3VWX");
	}
	
	public static String getAmazonAccessKeyFromC(){
		return getKeyOrSecret(26,"HhcVaLhBPoT0ArjCNaofdnvtZ");
	}
	
	public static String getAliYunAccessSecretFromC(){		
		return getKeyOrSecret(23,"UHNiC1i6H7X5uhIXWYU0qn==WW2u1");
	}
	
	public static String getAliYunAccessKeyFromC(){
		return getKeyOrSecret(22,"SADOIASqwelAS=asd923SDDOL");
	}

    public static String getSndaAccessKeyFromC(){
    	return getKeyOrSecret(24,"0SADKLvdasWQOE545sdfEWEW12213");
    }
    
    public static String getSndaAccessSecretFromC(){
    	return getKeyOrSecret(25,"213JIHIOsaxAOPSLsaas");
    }

	/**
	 * The slot number and fallback string go to Tools.aaa, and whatever string it returns is
	 * passed to DES.decrypt, whose result is returned as is. The getters in this class use slot
	 * numbers 1 to 27, each exactly once, so no two credentials share a slot.
	 */
	public static String getKeyOrSecret(int data,String defaultKey){
		
		String key = Tools.aaa(data,defaultKey);
		DES mydes = new DES();
		return mydes.decrypt(key);
	}	
	

    /**
     * Flags 0 to 3 select versions 1 to 4 in order, reading slots 15 to 18; any other flag goes
     * through version 5.
     */
    public static String getSkyDriverFeVersionFromC(){
		
		String key = "";
		switch(FeUtil.getFeVersionFlag()){
		case 0:
			key =getSkyDriverFeVersion1FromC();
			break;
		case 1:
			key = getSkyDriverFeVersion2FromC();
			break;
		case 2:
			key = getSkyDriverFeVersion3FromC();
			break;
		case 3:
			key = getSkyDriverFeVersion4FromC();
			break;
		default:
			key  = getSkyDriverFeVersion5FromC();
		}
		return key;
	}
}
