/*
 * Holds three permission flags and four arrays of CItemMessage entries, split into send, receive,
 * mass-send and mass-receive groups. The flags and arrays are independent: setting a flag does not
 * fill or clear any array.
 */
package com.garnetia.mode.ui;

public class CFootprintRuleBean
{
	boolean canClick = false;
	boolean canShowSend = false;
	boolean canMass = false;
	/**
	 * Each array starts null and stays null until its setter runs, so callers must check for null
	 * before indexing.
	 */
	CItemMessage[] sendItem = null;
	CItemMessage[] ReceiveItem = null;
	
	CItemMessage[] massSendItem = null;
	CItemMessage[] massReceiveItem = null;
	

	public boolean isCanClick()
	{
		return canClick;
	}


	public void setCanClick(boolean canClick)
	{
		this.canClick = canClick;
	}


	public boolean isCanShowSend()
	{
		return canShowSend;
	}


	public void setCanShowSend(boolean canShowSend)
	{
		this.canShowSend = canShowSend;
	}


	public boolean isCanMass()
	{
		return canMass;
	}


	public void setCanMass(boolean canMass)
	{
		this.canMass = canMass;
	}


	public CItemMessage[] getSendItem()
	{
		return sendItem;
	}


	public void setSendItem(CItemMessage[] sendItem)
	{
		this.sendItem = sendItem;
	}


	public CItemMessage[] getReceiveItem()
	{
		return ReceiveItem;
	}


	public void setReceiveItem(CItemMessage[] receiveItem)
	{
		ReceiveItem = receiveItem;
	}


	/**
	 * Drops only the four arrays; the three flags keep their values, so a reused bean still
	 * reports its old permissions.
	 */
	public void onDestory() 
	{
		sendItem = null;
		ReceiveItem = null;
		massSendItem = null;
		massReceiveItem = null;
	}


	public CItemMessage[] getMassSendItem()
	{
		return massSendItem;
	}


	public void setMassSendItem(CItemMessage[] massSendItem)
	{
		this.massSendItem = massSendItem;
	}


	public CItemMessage[] getMassReceiveItem()
	{
		return massReceiveItem;
	}


	public void setMassReceiveItem(CItemMessage[] massReceiveItem)
	{
		this.massReceiveItem = massReceiveItem;
	}
	
	
	

}
