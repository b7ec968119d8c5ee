package fr.telrenex.spiraclock;

import java.util.Hashtable;

/**
 * Emploi du temps montré par une SpiraWindow. Les rendez-vous d'un jour sont demandés une seule
 * fois à getDayAppointments, puis gardés jusqu'au prochain clearCache.
 */
public abstract class Schedule
{
	// message d'erreur du chargement, affiché par l'horloge tant qu'il existe
	public static String errorMessage= null;

	SpiraWindow view= null;
	Hashtable<ATime,Appointment[]> cache= new Hashtable<ATime,Appointment[]>();

	public abstract String getName();
	public abstract void reload();
	public abstract Hashtable getProperties();
	public abstract void setProperties( Hashtable h );
	public abstract void beforeClosing();
	public abstract void installPopupCommands( javax.swing.JPopupMenu p );
	public abstract Appointment[] getDayAppointments( ATime at );

	public Appointment[] getAppointments( ATime at )
	{
		ATime day= new ATime( at.year,at.dayOfYear,0,0,0 );
		Appointment a[]= cache.get(day);
		if( a==null )cache.put( day,a=getDayAppointments(day) );
		return a;
	}

	public void clearCache()
	{
		cache.clear();
	}

	// l'horloge se redessine à partir des rendez-vous
	public void updateView()
	{
		if( view!=null )view.updateView();
	}

	public SpiraWindow getView()
	{
		return view;
	}
}
