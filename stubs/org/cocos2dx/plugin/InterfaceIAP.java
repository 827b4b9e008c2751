// Stand-in for the plug-in framework that loads this plug-in: the interface it calls an IAP plug-in by.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {

	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void payForProduct(Hashtable<String, String> cpInfo);

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();
}
