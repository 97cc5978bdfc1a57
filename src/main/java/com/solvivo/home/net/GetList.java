/*
 * Callable that runs one XmlParserManager parse with obj's class as the target type: falg 1 uses
 * getBeanList, 2 uses getQueryResult, and any other value uses getBean; obj must be non-null.
 */
package com.solvivo.home.net;

import java.util.concurrent.Callable;

class GetList implements Callable{
	private String xml;
	private String root;
	private Object obj;
	private int falg;
	public GetList(String xmlPath,String name,Object obj,int falg) {
		this.xml=xmlPath;
		this.root=name;
		this.obj=obj;
		this.falg=falg;
	}
	@Override
	public Object call() throws Exception {
		return falg==1?XmlParserManager.getBeanList( xml, root, obj.getClass()):(falg==2?XmlParserManager.getQueryResult(xml,root, obj.getClass() ):XmlParserManager.getBean(xml, root, obj.getClass()));
	}

}
