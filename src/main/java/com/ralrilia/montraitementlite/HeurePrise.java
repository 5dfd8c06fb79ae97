/*
 * Holds one intake time: its display text, its index in the time list, an alarm flag and an active
 * flag. AlarmeSonne builds instances with the four-argument constructor and reads getHeure for
 * titles and speech.
 */
package com.ralrilia.montraitementlite;

class HeurePrise
{
		private String heure;
		private boolean alarme;
		private int num_sel;
		private boolean actif;

	public void setNumSel(int num)
		{
			num_sel=num;
		}
		
	public void setHeure(String heure)
		{
			this.heure=heure;
		}
		
	public void setAlarme(boolean alarm)
		{
			alarme=alarm;
		}

	public void setActif(boolean actif)
	{
		this.actif=actif;
	}
		
	public HeurePrise(boolean actif,int numsel,String heure,boolean alarm)
		{
			super();
			num_sel=numsel;
			this.heure=heure;
			alarme=alarm;
			this.actif=actif;
		}
	
	public HeurePrise() 
		{	
		}
		
	public String getHeure() 
		{
			return heure;
		}
	
	public Boolean getAlarme() 
		{
			return alarme;
		}

	public boolean getActif()
	{
		return actif;
	}
		
	public int getNumSel()
		{
			return num_sel;
		}
		
	/**
	 * Returns this same instance, not a copy.
	 */
	public HeurePrise getHeureTotal()
		{
			return this;
		}
		
	/**
	 * Copies all four fields from h into this instance.
	 */
	public void setHeureTotal(HeurePrise h)
		{
			this.setActif(h.getActif());
			this.setAlarme(h.getAlarme());
			this.setHeure(h.getHeure());
			this.setNumSel(h.getNumSel());
		}
}
