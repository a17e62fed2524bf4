package com.melberen.helpout.utility;

import java.io.Serializable;
import java.util.Vector;

public class CrossPromotionData implements Serializable{

	private static final long serialVersionUID = -3604165766568417629L;

	private Vector<String> cpCodes;
	private int nExec;
	
	public CrossPromotionData()
	{
		cpCodes = new Vector<String>();
		nExec = 0;
	}
	
	//generate a String representation of current cpCodes vector, where each cpCode is separated by comma
	public String getCpCodesAsString() 
	{
		String s = new String();
		for (int i=0;i<cpCodes.size();i++)
			s+=(i>0?",":"")+cpCodes.get(i);
		return s;
	}
	
	//add a code to cpCodes vector only if it is not already inside the vector
	public void addCpCode(String code) 
	{
		for (int i=0;i<cpCodes.size();i++)
			if (cpCodes.get(i).equals(code))
				return;
		cpCodes.add(code);	
	}

	public int getnExec() {
		return nExec;
	}

	public void setnExec(int nExec) {
		this.nExec = nExec;
	}

	public void incnExec() {
		this.nExec++;
	}
	
}
