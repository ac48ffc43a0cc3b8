package com.dorviza.wf.route;

import java.util.Iterator;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

public abstract class WCWF_TWCBaseRoute
	extends WFR_TRouteAttribute
{
	private String				mParameterKey = new String();
	private Element 			subParameters;   

	/** Creates a new instance of WCWF_TWCBaseRoute */
	public WCWF_TWCBaseRoute()
	{
		initAfterConstruction();
	}
	
	public abstract String getLayoutClassName();
	
	/** Getter for Case Sensitivity Compare */
	public boolean getCaseSensitiveCompare()
	{
		// Only the first rule decides. With no rules, or a non-string first rule, the result is
		// false.
		if (this.getRulesCount() > 0 && this.getRule(0) instanceof  WFR_TRouteStringRule)
			return ((WFR_TRouteStringRule)(this.getRule(0))).getCaseSensitive(); 
		else
			return false;
	}
	
	/** Setter for Case Sensitivity Compare */
	public void setCaseSensitiveCompare(boolean inCCCompare)
	{
		// Loop through the rules to find any string rules
		for (int i=0; i < this.getRulesCount(); i++)
		{
			// Non-string rules are skipped, so they keep their own comparison setting.
			WFR_TRouteRule theRule = this.getRule(i);
			if (theRule instanceof WFR_TRouteStringRule)
				((WFR_TRouteStringRule)(theRule)).setCaseSensitive(inCCCompare);
		}
	}
	
	/** Getter for Parameter Keys*/
	public String getParameterKey()
	{
		return mParameterKey;
	}
	
	/** Setter for Parameter Keys*/
	public void setParameterKey(String inParameterKey)
	{
		mParameterKey = inParameterKey;
	}
	
    public Element getSubParameters() {
		return subParameters;
	}

	public void setSubParameters(Element subParameters) {
		this.subParameters = subParameters;
	}

    /**
     * The name match ignores case, and the first matching "parameter" wins. Returns null when
     * there are no subparameters or no name matches.
     */
    public String getSubParameterValue(String paramName) {
    	String paramValue = null;
        if (subParameters != null) {
        	List<Element> elementList =  subParameters.getChildren("parameter");
        	for (Iterator iterator= elementList.iterator(); iterator.hasNext();) {
				Element param = (Element) iterator.next();
				String name = param.getChildText("Name");
				if (name != null && name.equalsIgnoreCase(paramName)) {
					paramValue = param.getChildText("Value");
					break;
				}				
			}        	
        }
    	
		return paramValue;
	}

	/* Override the attribute's getNewRule to return a WCWF_TRouteStringRule */
	public WFR_TRouteRule getNewRule()
	{
		WFR_TRouteStringRule theStringRule;
		theStringRule = new WCWF_TRouteStringRule(this);

		// If there's at least one rule in my list, set the Case Sensitive attribute to the value of the first rule in the list
		if (this.getRulesCount() > 0 && this.getRule(0) instanceof WFR_TRouteStringRule)
			theStringRule.setCaseSensitive(((WFR_TRouteStringRule)(this.getRule(0))).getCaseSensitive());
		
		return theStringRule;
	}

	/** Write data to an xml node*/
	@Override
	public Element toXML(Element theXMLNode)
	{
		Element theAttributeNode = super.toXML(theXMLNode);
		Element theParameterKey = new Element("parameter");
		theParameterKey.setText(mParameterKey);
		theAttributeNode.addContent(theParameterKey);

		if(this.subParameters != null)
		   theAttributeNode.addContent((Element) subParameters.clone());
		
		return theAttributeNode;
	}
	
	/** Read data from an xml node*/
	@Override
	public void fromXML(Element xmlNode) throws DataConversionException
	{
		super.fromXML(xmlNode);
		// Reset the key and subparameters so a node without them does not keep those read earlier.
		mParameterKey = new String();
		this.subParameters = null;

		// The key and subparameters are read only from the "filter" child of xmlNode.
		Element theAttributeNode = xmlNode.getChild("filter");
		if(theAttributeNode != null)
		{
			Element theParameterKey = theAttributeNode.getChild("parameter");
			if(theParameterKey != null)
				mParameterKey = theParameterKey.getText();
			
			Element subParamsNode = theAttributeNode.getChild("subparameters");
			if(subParamsNode != null)
				this.subParameters = subParamsNode;
		}
	}
}
