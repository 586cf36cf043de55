/*
 * Base model that holds an element's id and optional customClass and creates the runtime object
 * for it by reflection.
 */
package com.obbebex.applekit.model;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UIModuleProvider;

public class Model {
	protected String customClass;
	protected String id;		//Identifier of the  created class

	
	public String getId() {
		
		return id;
	}

	public void setId(String id) {
		
		this.id = id;
	}
	
	
	public NSObject newInstance(Class clazz, UIModuleProvider provider) {
		// A customClass is resolved inside the app's package, so package a.b with class MyView
		// gives a.b.MyView. A failure there throws, while a failure with the default class returns
		// null.
		String packageName = AndroidContext.activity().getApplication().getPackageName();
		if (null != customClass) {
			try {
				return (NSObject) Class.forName(packageName + "." + customClass).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} 
		}
		
		try {
			return (NSObject) clazz.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
}
