package fr.telrenex.spiraclock;

import java.awt.Color;

/**
 * Un rendez-vous de l'emploi du temps, montré comme un secteur de la spirale.
 * highlight le place sur la moitié intérieure, light sur la moitié extérieure; bold et italic
 * mettent en forme sa bulle d'aide.
 */
public class Appointment
{
	ATime begin,end;
	String text,text2;
	Color color;
	boolean highlight,light,bold,italic;

	public Appointment( ATime begin, ATime end, String text, String text2, Color color, boolean highlight, boolean light, boolean bold, boolean italic )
	{
		this.begin=begin;
		this.end=end;
		this.text=text;
		this.text2=text2;
		this.color=color;
		this.highlight=highlight;
		this.light=light;
		this.bold=bold;
		this.italic=italic;
	}
}
