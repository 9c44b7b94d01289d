package com.fendalia.omutil;

/**
 * Provides tool-tip text for an object.
 */
public interface
	ToolTipText
{
	     /**
	      * Returns the text shown as this object's tool-tip.
	      */
	     public String
	            getToolTipText();
}
