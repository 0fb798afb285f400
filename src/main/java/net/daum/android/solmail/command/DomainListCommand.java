/*
 * Collects the domain names of all mail providers listed in the provider XML. AccountManager
 * supplies the XML to an anonymous processor. The processor selects every provider element with
 * XPath and gathers the domain attribute of each one, in document order.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DomainListCommand extends BackgroundCommand<List<String>>{
	
	protected static final String KEY_ACCOUNTS = "accounts";
	
	public DomainListCommand(Context context) {
		super(context);
	}

	@Override
	public List<String> action(Context context, Bundle params) throws Exception {
		return (List<String>) AccountManager.getProviderInputSource(context, new AccountManager.InputSourceProcessor() {
			
			@Override
			public Object process(Context context, InputSource source,
					InputSource webdata) {
				try {
					List<String> domains = new ArrayList<String>();
					XPath xpath = XPathFactory.newInstance().newXPath(); 
					// "//provider" matches provider elements at any depth, not only direct
					// children of the root.
					NodeList nodes = (NodeList) xpath.evaluate("//provider", source, XPathConstants.NODESET);	
					if(nodes != null) {
						int cntNode = nodes.getLength();
						for (int i = 0; i < cntNode; i++) {
						    Node node = nodes.item(i);
	                        NamedNodeMap attris = node.getAttributes();
	                        if(attris != null) {
	                            Node domainNode = attris.getNamedItem("domain");
	                            // Provider elements without a domain attribute are skipped rather
	                            // than added as null.
	                            if(domainNode != null)
	                            	domains.add(domainNode.getNodeValue());
	                        }
						}	
					}
					return domains;
				} catch (XPathExpressionException e) {
					// A failed XPath evaluation makes the processor return null, not an empty
					// list, and that null becomes the command's result.
					return null;
				}
			}
		});	
	}

}
