/*
 * Runs a one-time license check at startup. getInstance arms the isLoad flag when it creates the
 * singleton. The first validateLicense call then disarms the flag, loads the native library under
 * the given application root and asks it whether the license is valid. It accepts the license only
 * if the reported type matches the product-name constant or shares its prefix. Later calls return
 * false without checking again.
 */
package com.ixvavex;

import com.ixvavex.jni.JniServer;
import com.ixvavex.jniImpl.JniServerImpl;

public class LoadLic {
	
	private static final String dll = "/WEB-INF/lisr/TCE.dll";
	
	public static final String PRODUCT_NAME = "TestCenterEnterprise:TCE_Free;";
	
	private static LoadLic instance = null;
	private LoadLic(){
		
	}
	public static LoadLic getInstance(){
		if(instance == null){
			instance = new LoadLic();
			isLoad = true;
		}
		return instance;
	}
	
	private static Boolean isLoad =null;
	
	/**
	 * 验证license是否正确，只在首次调用时执行
	 * @param path 应用根路径
	 * @return boolean  返回true表示验证成功 返回false表示失败  
	 */
	public synchronized boolean validateLicense(String path){
		
		boolean start = false;
		try{
			if(isLoad){
				//先设置为false，以保正下次不被调用
				isLoad =false;
				System.out.println("license验证开始");
				System.out.println("*     加载license配置      *");
				// The application root has the relative library path appended with no separator
				// added, so a root ending in a slash yields a doubled slash.
				path = path.concat(dll);
				System.out.println("*******path***************"+path);
				JniServer obj = JniServerImpl.getInstance(path);
				System.out.println("*     加载license服务配置      *");
				int validty = obj.isValid();
				if (validty == 1){
					if("".equals(obj.getType())) {
						System.out.println("..............is null");
					}
					// 判断是否为授权的产品类型
					if (PRODUCT_NAME.equals(obj.getType()) || obj.getType().startsWith("TestCenterEnterprise:")) {
						System.out.println("TestCenterEnterprise:TCE_Free;_license服务配置成功！      *");
						String type = obj.getType() ;
						System.out.println("**********************"+ type +"........count:" + obj.getLicCount());
						start = true;
					} else {
						System.out.println("TestCenterEnterprise:TCE_Free;license服务配置失败！错误类型 ："+validty);
						System.out.println("type========" + obj.getType());
						System.out.println("**********************");
					}
					
				}else{
					System.out.println("TestCenterEnterprise:TCE_Free;license服务配置失败！错误类型 ："+validty);
					System.out.println("**********************");
				}
				
			}
		}catch(java.lang.RuntimeException e){
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		
		return start;
	}
}
