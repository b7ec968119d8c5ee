/*
 * Shows bus timetables as appointments on a SpiraClock window, from a text resource read once when
 * the class loads. load_data fills static day-range tables (periods) and departure/arrival tables.
 * getDayAppointments picks one of those tables for a date through getPeriod and turns each bus
 * into an Appointment, shifted by the user's interval offsets. The popup menu, the "Lignes" and
 * "Intervalles" dialogs and setProperties all change the shared mode, withArrivals and offset
 * fields. Each such change ends with clearCache and updateView so the drawn day is rebuilt.
 */
package fr.telrenex.spiraclock;

import fr.telrenex.utils.file.SaveOutput;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class EMNBusSchedule extends Schedule implements ItemListener, ActionListener
{
	/**
	 * Resolved through the class loader, so the timetable is read from the classpath and not from
	 * the working directory.
	 */
	public static final URL SCHEDULES =
		EMNBusSchedule.class.getClassLoader().getResource( "fr/telrenex/spiraclock/horaires.txt" );
	/**
	 * Keyword that marks a data line in the resource; every other line is skipped by nextDataLine.
	 */
	static final String DATA_INSTRUCTION = "DATA";
	/**
	 * Stays false until a load succeeds; getDayAppointments and isMatchingTable return nothing
	 * while it is false.
	 */
	static boolean data_loaded= false;
	
	/**
	 * With "-test" as the first argument, prints the period of each day instead of opening the
	 * window.
	 */
	public static void main( String[] argv )
	{
		if(argv!=null && argv.length>0 && argv[0].equals("-test"))testPeriods();
		else
		{
			try
			{
				Calendar dg=Calendar.getInstance();
				dg.clear();dg.setTime(new Date(System.currentTimeMillis()));
				String ss= dg.get(dg.DAY_OF_YEAR)+"-"+dg.get(dg.YEAR)+"-"+dg.get(dg.HOUR_OF_DAY)+"h"+dg.get(dg.MINUTE)+"m"+dg.get(dg.SECOND);
				// Output from here on goes to the log file through SaveOutput; beforeClosing and
				// the error branch both stop it.
				SaveOutput.start("BusClock_err.log");
				ss="BusClock v1.2_2005-SpiraClock v1.1f log file";
				System.out.println(ss);
				System.out.println();
				System.out.println(dg.getTime());
				System.out.println();
				System.out.print(System.getProperty("java.vm.name")+" version "+System.getProperty("java.vm.version")+" by "+System.getProperty("java.vm.vendor"));
				System.out.println();
				System.out.println();
				// A look-and-feel failure is ignored, so the window still opens with the default
				// one.
				try { javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName()); }
				catch( Exception e){}
				SpiraWindow window= new SpiraWindow( new EMNBusSchedule(false) );
				window.pack();
				window.setVisible(true);
			}
			catch( Exception e )
			{
				// Any startup failure is shown in a dialog and written to the log, then the
				// program exits with status 0.
				javax.swing.JOptionPane.showMessageDialog( null, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE );
				System.out.println();
				System.out.println( e.getClass().getName() + " message:" );
				System.out.println( e.getMessage() );
				System.out.println();
				System.out.println( e.getClass().getName() + " Stack Trace:" );
				e.printStackTrace();
				SaveOutput.stop();
				System.exit( 0 );
			}
		}
	}

	/**
	 * Only the applet flag is set here; the timetable data is static and already loaded.
	 */
	public EMNBusSchedule( boolean appletVersion )
	{
		this.appletVersion=appletVersion;
	}
	
	public void setModePanel( EMNBusModePanel p )
	{
		modepanel=p;
	}

	public String getName(){ return "Bus schedule"; }

	public void reload(){load_data();}
	
	/**
	 * Keys match those read by setProperties and prop, so a saved table can be fed back in
	 * unchanged.
	 */
	public Hashtable getProperties()
	{
		Hashtable h=new Hashtable();
		h.put("WITHARRIVALS",new Boolean(withArrivals));
		h.put("BUSMODE",new Integer(mode));
		h.put("72 DEBUT",new Integer(offset72_b));
		h.put("72 LONGUEUR",new Integer(offset72_l));
		h.put("22 DEBUT",new Integer(offset22_b));
		h.put("22 LONGUEUR",new Integer(offset22_l));
		h.put("ARRIVEES 72 DEBUT",new Integer(arr_offset72_b));
		h.put("ARRIVEES 72 FIN",new Integer(arr_offset72_e));
		h.put("ARRIVEES 22 DEBUT",new Integer(arr_offset22_b));
		h.put("ARRIVEES 22 LONGUEUR",new Integer(arr_offset22_l));
		return h;
	}

	/**
	 * Order matches the field indices 0 to 7 used by setIntervalProperty and the interval panel.
	 */
	static final String prop[]={"72 DEBUT","72 LONGUEUR","22 DEBUT","22 LONGUEUR",
		"ARRIVEES 72 DEBUT","ARRIVEES 72 FIN","ARRIVEES 22 DEBUT","ARRIVEES 22 LONGUEUR"};
		
	/**
	 * A missing key leaves its current value in place; a present key must hold a Boolean or an
	 * Integer, or the cast fails.
	 */
	public void setProperties(Hashtable h)
	{
		if( h.get("WITHARRIVALS")!=null)setWithArrivals(((Boolean)h.get("WITHARRIVALS")).booleanValue());
		if( h.get("BUSMODE")!=null )setMode(((Integer)h.get("BUSMODE")).intValue());
		for(int i=0;i<prop.length;i++)
			if( h.get(prop[i])!= null )
				setIntervalProperty(prop[i],((Integer)h.get(prop[i])).intValue(),false);
		// setIntervalProperty does not clear the cache itself, so the offsets only show after this
		// call.
		clearCache();
		updateView();
	}

	/**
	 * Field indices 0 to 7 follow the same key order as the prop array.
	 */
	public void setIntervalProperty(String p, int val,boolean relative)
	{
		// Each key is checked on its own and unknown keys match nothing. In relative mode val is
		// added: for "72 LONGUEUR" at 3 with val -5, the result is max(0,-2)=0. An absolute value
		// is stored as given.
		if( p.equals("72 DEBUT") )
		{
			if( relative)offset72_b+=val;
			else offset72_b=val;
			if( intervalpanel != null )intervalpanel.setField(0,offset72_b);
		}
		if( p.equals("72 LONGUEUR") )
		{
			if(relative)offset72_l=Math.max(0,offset72_l+val);
			else offset72_l=val;
			if( intervalpanel != null )intervalpanel.setField(1,offset72_l);
		}
		if( p.equals("22 DEBUT") )
		{
			if( relative)offset22_b+=val;
			else offset22_b=val;
			if( intervalpanel != null )intervalpanel.setField(2,offset22_b);
		}
		if( p.equals("22 LONGUEUR") )
		{
			if(relative)offset22_l=Math.max(0,offset22_l+val);
			else offset22_l=val;
			if( intervalpanel != null )intervalpanel.setField(3,offset22_l);
		}
		if( p.equals("ARRIVEES 72 DEBUT") )
		{
			if( relative)arr_offset72_b+=val;
			else arr_offset72_b=val;
			if( intervalpanel != null )intervalpanel.setField(4,arr_offset72_b);
		}
		if( p.equals("ARRIVEES 72 FIN") )
		{
			if( relative)arr_offset72_e+=val;
			else arr_offset72_e=val;
			if( intervalpanel != null )intervalpanel.setField(5,arr_offset72_e);
		}
		if( p.equals("ARRIVEES 22 DEBUT") )
		{
			if( relative)arr_offset22_b+=val;
			else arr_offset22_b=val;
			if( intervalpanel != null )intervalpanel.setField(6,arr_offset22_b);
		}
		if( p.equals("ARRIVEES 22 LONGUEUR") )
		{
			if(relative)arr_offset22_l=Math.max(0,arr_offset22_l+val);
			else arr_offset22_l=val;
			if( intervalpanel != null )intervalpanel.setField(7,arr_offset22_l);
		}
	}

	public void beforeClosing()
	{
		SaveOutput.stop();
	}

	/**
	 * Labels added here are the exact strings that itemStateChanged and actionPerformed compare
	 * against. "Lignes..." is offered only outside the applet.
	 */
	public void installPopupCommands( javax.swing.JPopupMenu p )
	{
		p.add( withArrivalsItem= new javax.swing.JCheckBoxMenuItem("Avec arrivées",withArrivals)
		{{ addItemListener( EMNBusSchedule.this ); }});
		if(!appletVersion)p.add( new javax.swing.JMenuItem( "Lignes..." )
		{{ addActionListener( EMNBusSchedule.this );}});
		p.add( new javax.swing.JMenuItem( "Intervalles..." )
		{{ addActionListener( EMNBusSchedule.this );}});
	}

	/**
	 * Only a real change clears the cache and redraws. The menu item and panel are then brought in
	 * line, and each checks its state first so their listeners do not start a loop.
	 */
	public void setWithArrivals( boolean wa )
	{
		if( withArrivals!=wa)
		{
			withArrivals= wa;
			clearCache();
			updateView();
		}
		if( withArrivalsItem!=null && withArrivalsItem.getState()!=wa )withArrivalsItem.setState(wa);
		// Interval panel tab 1 stands for arrival mode and tab 0 for departure mode.
		if( intervalpanel!=null && wa!=(intervalpanel.getSelectedIndex() == 1) )intervalpanel.setSelectedIndex( wa ? 1 : 0 );
	}

	public void setMode( int m )
	{
		if( mode!=m)
		{
			mode= m;
			clearCache();
			updateView();
		}
		if(modepanel!=null)modepanel.select(m);
	}

	/**
	 * Dispatch is by menu text, so the string must equal the label set in installPopupCommands.
	 */
	public void itemStateChanged( java.awt.event.ItemEvent e )
	{
		String s= ((javax.swing.JMenuItem)e.getSource()).getText();
		if( s.equals("Avec arrivées") )
			setWithArrivals( e.getStateChange()==e.SELECTED );
	}

	public void actionPerformed( java.awt.event.ActionEvent e )
	{
		String s= ((javax.swing.JMenuItem)e.getSource()).getText();
		if( s.equals("Lignes...") )
		{
			// Built only when no panel exists yet. If a panel came through setModePanel,
			// modedialog stays null and the branch below shows nothing.
			if( modepanel==null )modedialog= new javax.swing.JDialog()
				{{
					setTitle("Lignes");
					setResizable(false);
					getContentPane().add( modepanel= new EMNBusModePanel(EMNBusSchedule.this,false) );
					pack();
					setVisible(true);
				}};
			if( modedialog!= null )
			{
				modedialog.setVisible(true);
				modedialog.setLocation( getView().getBestSideLocation(modedialog,null) );
			}
		}
		if( s.equals("Intervalles...") )
		{
			// Created on first use and then reused. Its panel becomes intervalpanel, so later
			// offset changes are shown in its fields.
			if( intervaldialog==null )intervaldialog= new javax.swing.JDialog()
				{{
					setTitle("Intervalles");
					setResizable(false);
					getContentPane().add( intervalpanel=new EMNBusIntervalPanel(EMNBusSchedule.this) );
					pack();
					setVisible(true);
				}};
			intervaldialog.setVisible(true);
			intervaldialog.setLocation( getView().getBestSideLocation(intervaldialog,null) );
		}
	}

	boolean appletVersion;

	int mode= 1; // bus simple
	boolean withArrivals=false;
	static Color c72_light= new Color(0f,0f,1f,.4f);
	static Color c72_regular= new Color(0f,0f,1f,.6f);
	static Color c76_light= new Color(0f,.7f,0f,.4f);
	static Color c76_regular= new Color(0f,.7f,0f,.6f);
	static Color c22_regular= new Color(1f,0f,0f,.4f);
	static final int JOUR_ROSE=0;
	static final int JOUR_JAUNE=1;
	static final int JOUR_VERT=2;
	static final int JOUR_BLEU=3;
	static final int JOUR_VIDE=4;
	
	/**
	 * Minutes added to the departure time (start) and span length. The defaults give a 3-minute
	 * block ending at the departure.
	 */
	int offset72_b=-3;
	int offset72_l=3;
	int offset22_b=0;
	int offset22_l=0;
	int arr_offset72_b=0;
	int arr_offset72_e=0;
	int arr_offset22_b=0;
	int arr_offset22_l=0;

	/**
	 * Dialogs and panels stay null until first opened; every use checks for null.
	 */
	javax.swing.JDialog modedialog= null;
	javax.swing.JDialog intervaldialog= null;
	javax.swing.JCheckBoxMenuItem withArrivalsItem=null;
	EMNBusModePanel modepanel=null;
	EMNBusIntervalPanel intervalpanel=null;

	// données, chargées au démarrage
	static int periods[][];
	static int bus72_gachet[][],bus72_beaujoire[][];
	static int bus72termBeaujoire_gachet[][],bus72termBeaujoire_beaujoire[][];
	static int bus76_gachet[][],bus76_beaujoire[][];
	static int bus22_beaujoire[][];
	static int bus22dim_gachet[][],bus22dim_beaujoire[][];

	static {load_data();}
	
	/**
	 * Builds the day's entries from the row p of each table. JOUR_VIDE exits early, so only rows 0
	 * to 3 are ever read.
	 */
	public Appointment[] getDayAppointments( ATime at )
	{
		if(!data_loaded)return new Appointment[0];
		int p=getPeriod(at);
		if(p==JOUR_VIDE)return new Appointment[0];
		Color c72=withArrivals ? c72_light:c72_regular,c76=(mode==1||mode==3)? (withArrivals ? c76_light:c76_regular) : c72;
		Color c22=c22_regular;
		
		Vector v= new Vector();
		int year=at.year;
		int day=at.dayOfYear;
		// bus 72
		for( int i=0;i<bus72_gachet[p].length;i++ )
		{
			int gachet= bus72_gachet[p][i];
			int beaujoire= bus72_beaujoire[p][i];
			String text= "Bus 72 - Gachet "+str(gachet);
			String text2= text+" / Beaujoire "+str(beaujoire);
			// Arrival mode spans departure to arrival. Departure mode spans a fixed window:
			// departure 465 (07:45) with offsets -3 and 3 gives 462 to 465.
			if(withArrivals)
				v.add( getNew( text2,year,day,gachet+arr_offset72_b,
					beaujoire+arr_offset72_e,c72,false,true,false,false));
			else v.add( getNew( text,year,day,gachet+offset72_b,
					gachet+offset72_l+offset72_b,c72,false,false,false,true));
		}
		// bus 72 term
		for( int i=0;i<bus72termBeaujoire_gachet[p].length;i++ )
		{
			int gachet= bus72termBeaujoire_gachet[p][i];
			int beaujoire= bus72termBeaujoire_beaujoire[p][i];
			String text= "Bus 72 - Gachet "+str(gachet)+" / Terminus Beaujoire";
			String text2= text+" "+str(beaujoire);
			if(withArrivals)
				v.add( getNew( text2,year,day,gachet+arr_offset72_b,
					beaujoire+arr_offset72_e,c76,false,true,false,false));
			else v.add( getNew( text,year,day,gachet+offset72_b,
					gachet+offset72_l+offset72_b,c76,false,false,false,true));
		}
		// bus 76
		for( int i=0;i<bus76_gachet[p].length;i++ )
		{
			int gachet= bus76_gachet[p][i];
			int beaujoire= bus76_beaujoire[p][i];
			String text= "Bus 76 - Gachet "+str(gachet);
			String text2= text+" / Beaujoire "+str(beaujoire);
			if(withArrivals)
				v.add( getNew( text2,year,day,gachet+arr_offset72_b,
					beaujoire+arr_offset72_e,c76,false,true,false,false));
			else v.add( getNew( text,year,day,gachet+offset72_b,
					gachet+offset72_l+offset72_b,c76,false,false,false,true));
		}
		// bus 22 dimanche
		for( int i=0;i<bus22dim_gachet[p].length;i++ )
		{
			int gachet= bus22dim_gachet[p][i];
			int beaujoire= bus22dim_beaujoire[p][i];
			String text= "Bus 22 - Gachet "+str(gachet);
			String text2= text+" / Beaujoire "+str(beaujoire);
			if(withArrivals)
				v.add( getNew( text2,year,day,gachet+arr_offset72_b,
					beaujoire+arr_offset72_e,c76,false,true,false,false));
			else v.add( getNew( text,year,day,gachet+offset72_b,
					gachet+offset72_l+offset72_b,c76,false,false,false,true));
		}
		// bus 22
		if(mode==2 || mode==3)
		for( int i=0;i<bus22_beaujoire[p].length;i++ )
		{
			// These entries only have a Beaujoire time, so in departure mode the start is moved
			// back by the travel time of a nearby bus of another line.
			int arr= bus22_beaujoire[p][i];
			String text= "Bus 22 - Beaujoire "+str(arr);
		 	if(withArrivals) v.add( getNew(text,year,day,arr+arr_offset22_b,arr+arr_offset22_b+arr_offset22_l,c22,true,false,false,false));
			else
			{
				// With arr 480 and a 20-minute trip, the block starts at 460. With offset22_l at 0
				// it is widened by getNew to 07:39:30–07:40:30.
				int depuis72=getTimeTo22(p,i);
				v.add( getNew(text,year,day,arr-depuis72+offset22_b,arr-depuis72+offset22_b+offset22_l,c22,true,false,false,true));
			}
		}
		// format et envoi des résultats
		Appointment a_return[]= new Appointment[v.size()];
		// Copies the Vector into a typed array in insertion order: 72, 72 terminus, 76, 22
		// dimanche, then 22.
		int i=0;
		Iterator it= v.iterator();
		while( it.hasNext() )a_return[i++]=(Appointment)it.next();
		return a_return;
	}

	/**
	 * When the end is not after the start, the entry becomes a one-minute block centred on the
	 * start. For 465/465 this gives 07:44:30 to 07:45:30, so it is still drawn.
	 */
	protected Appointment getNew( String s, int year, int date, int mbeg, int mend, Color c,boolean highlight,boolean light,boolean bold,boolean italic )
	// mbeg et mend sont en minutes
	{
		int sbeg= 0;
		int send=0;
		if( mend<=mbeg )
		{
			mend= mbeg;
			send= 30;
			mbeg--;
			sbeg= 30;
		}
		return new Appointment(
			new ATime( year,date,mbeg/60,mbeg%60,sbeg ),
			new ATime( year,date,mend/60,mend%60,send ),
			s,"",c,highlight,light,bold,italic);
	}

	/**
	 * Checks run in a fixed order and the last match wins. The date must be in table 0 and not in
	 * table 4. Table 1 then overrides, table 2 or a getDayOfWeek of 7 overrides that, and table 3
	 * or a getDayOfWeek of 1 overrides all.
	 */
	protected static int getPeriod( ATime at )
	{
		at=new ATime(at); // copie car on va modifier les heures, minutes, etc
		// Time of day is zeroed on a copy so that isBetween compares whole days and the caller's
		// ATime is not altered.
		at.hours=at.minutes=at.seconds=0;
		int p=JOUR_VIDE;
		
		if(isMatchingTable( at,JOUR_ROSE ) && !isMatchingTable( at,JOUR_VIDE ))
		{
			p=JOUR_ROSE;
			if(isMatchingTable( at,JOUR_JAUNE ))p=JOUR_JAUNE;
			if((at.getDayOfWeek()==7) || isMatchingTable( at,JOUR_VERT ))p=JOUR_VERT;
			if((at.getDayOfWeek()==1) || isMatchingTable( at,JOUR_BLEU ))p=JOUR_BLEU;
		}
		return p;
	}

	// renvoie le temps en minutes entre le départ gachet et l'arrivée Beaujoire
	// d'un certain bus qui correspond à un bus 22
	// ce bus 22 est donc au Beaujoire à l'index spécifié des départs du Beaujoire du 22
	private static int getTimeTo22( int period,int index )
	{
		// Takes the 72, 76 and 22 dimanche buses closest to t22 at Beaujoire, and returns the
		// Gachet-to-Beaujoire time of the nearest one. On a tie, 72 wins over 76 and 76 over 22
		// dimanche.
		int t22=bus22_beaujoire[period][index]; // bus 22 arrive au beaujoire
		// récupérer le bus 72, 76 et 22 dimanche le plus proche du 22 pour chaque ligne
		// et en déduire celui à partir duquel on va calculer
		int bus72[]=getNearestBus(bus72_beaujoire[period],t22);
		int bus76[]=getNearestBus(bus76_beaujoire[period],t22);
		int bus22dim[]=getNearestBus(bus22dim_beaujoire[period],t22);
		if( bus72[1]<1000 && bus72[1]<=bus76[1] && bus72[1]<=bus22dim[1] )
			return(bus72_beaujoire[period][bus72[0]]-bus72_gachet[period][bus72[0]]);
		if( bus76[1]<1000 && bus76[1]<=bus72[1] && bus76[1]<=bus22dim[1] )
			return(bus76_beaujoire[period][bus76[0]]-bus76_gachet[period][bus76[0]]);
		if( bus22dim[1]<1000 && bus22dim[1]<=bus72[1] && bus22dim[1]<=bus76[1] )
			return(bus22dim_beaujoire[period][bus22dim[0]]-bus22dim_gachet[period][bus22dim[0]]);
		// Reached when all three tables gave the 1000 marker, meaning no earlier bus on any line.
		return(10);// défaut
	}

	// Renvoie un tableau d'entiers: l'index du dernier bus au plus tard à la date t,
	// et la différence de temps entre ce bus et la date t (en minutes)
	private static int[] getNearestBus( int table[], int t )
	{
		// Stops at the first entry later than t and steps back one. With {450,470,490} and t=480
		// the result is index 1, difference 10.
		int index=0;
		while( index<table.length )if(table[index]>t)break;else index++;
		index--;
		if(index>-1)return new int[]{index,Math.abs(table[index]-t)};
		// 1000 marks "none found", and getTimeTo22 never picks a line carrying it.
		return new int[]{-1,1000};// on accorde une grande valeur à la différence
		// puisqu'aucun bus n'a été trouvé
	}

	/**
	 * Reads the resource in a fixed order: five period tables, then nine schedule tables. A
	 * failure shows a dialog, sets errorMessage and leaves data_loaded false.
	 */
	protected static void load_data()
	{
		data_loaded=false;
		// récupérer les données dans un "stream"
		BufferedReader r= null;
		try
		{
			int tentative=0;
			// Tries again until a reader exists, at most ten attempts with a short pause between.
			while((tentative++<10) && (r==null))
			{
				r= new BufferedReader( new InputStreamReader( SCHEDULES.openStream() ));
				Thread.currentThread().sleep(10);
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			javax.swing.JOptionPane.showMessageDialog(null,"Impossible de trouver le fichier d'horaires");
			errorMessage="Impossible de trouver le fichier d'horaires";
			return;
		}
		// et les décortiquer

		try
		{
			// périodes d'emploi des tables d'horaires
			periods=new int[5][];
			// Index i here is the period number that getPeriod returns, so table i is the ranges
			// for JOUR_ROSE..JOUR_VIDE.
			periods[0]= readPeriod(r);
			periods[1]= readPeriod(r);
			periods[2]= readPeriod(r);
			periods[3]= readPeriod(r);
			periods[4]= readPeriod(r);
			// horaires des bus au départ des hauts de Gachet,
			// leur index ne sert que comme repère
			bus72_gachet= readSchedule(r);
			// horaires correspondants au Beaujoire
			bus72_beaujoire= readSchedule(r);

			// bus 72 terminus Beaujoire
			bus72termBeaujoire_gachet= readSchedule(r);
			// horaires correspondants au Beaujoire
			bus72termBeaujoire_beaujoire= readSchedule(r);
			
			// bus76 au départ de Gachet,
			bus76_gachet= readSchedule(r);
			// horaires correspondants au Beaujoire
			bus76_beaujoire= readSchedule(r);

			// bus 22 au Beaujoire
			bus22_beaujoire= readSchedule(r);

			// bus 22 les dimanches
			bus22dim_gachet= readSchedule(r);
			// horaires correspondants au Beaujoire
			bus22dim_beaujoire= readSchedule(r);
			r.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			try{ r.close(); }catch( IOException x ){}
			javax.swing.JOptionPane.showMessageDialog(null,"Erreur lors du chargement d'horaires");
			errorMessage="Erreur lors du chargement d'horaires";
			return;
		}
		// Set only after every table was read, so partly loaded data is never used.
		data_loaded=true;
	}

	/**
	 * The line is split on "[" so that each bracketed group becomes one token for parseDates.
	 */
	private static int[] readPeriod( BufferedReader r ) throws IOException
	{
		return parseDates(nextData(r,"[") );
	}

	private static int[][] readSchedule( BufferedReader r ) throws IOException
	{
		// The resource lists the four period rows in the order 0, 2, 1, 3, so the second data line
		// fills row 2.
		int a[][]= new int[4][];
		a[0]=parseHours( nextData(r," ") );
		a[2]=parseHours( nextData(r," ") );
		a[1]=parseHours( nextData(r," ") );
		a[3]=parseHours( nextData(r," ") );
		return a;
	}

	/**
	 * Everything after "DATA" and one more character is returned, trimmed: "DATA 745 800" gives
	 * "745 800".
	 */
	private static String nextDataLine( BufferedReader r ) throws IOException
	// renvoie null si aucune ligne de données supplémentaire, sinon renvoie
	// la ligne de donnée qui vient à l'endroit du curseur
	{
		while( true )
		{
			String s= r.readLine();
			if( s == null )break;
			if( s.trim().startsWith(DATA_INSTRUCTION) )
			{
				int i= s.indexOf(DATA_INSTRUCTION)+DATA_INSTRUCTION.length()+1;
				return(i < s.length() ? s.substring(i).trim() : "");
			}
		}
		return null; // pas de donnée supplémentaire
	}

	private static String[] nextData( BufferedReader r, String delimiteurs ) throws IOException
	{
		// Expects another data line to exist; each schedule row is one data line.
		String s= nextDataLine(r).trim();
		StringTokenizer st=new StringTokenizer(s,delimiteurs);
		int n=st.countTokens();
		String a[]= new String[n];
		for(int i=0; i<n;i++)a[i]= st.nextToken();
		return a;
	}

	/**
	 * Each bracketed group gives six ints, start then end, with 2000 added to the third of each
	 * three. A three-int group is a single date and is doubled into a range from itself to itself.
	 * Any other count returns null for the whole table.
	 */
	private static int[] parseDates( String s[] )
	{
		Vector v= new Vector();
		Vector v1=new Vector();
		for( int i=0; i < s.length;i++ )
		{
			String s1=s[i].trim();
			if( s1.startsWith("[") ) s1= s1.substring(1); // enlever [ en tête
			if( s1.endsWith("]") ) s1= s1.substring(0,s1.length()-1); // enlever ] en fin

			v1.clear();
			StringTokenizer st= new StringTokenizer(s1," ");
			int n=st.countTokens();
			for(int j=0;j<n;j++)
				try
				{
					int a= Integer.parseInt(st.nextToken());
					v1.add( new Integer(a) );
				}
				catch( NumberFormatException nfe ){}
			// si il y a une période
			if( v1.size()==6 )v.addAll(v1);
			else
			{
				// si il y a une date
				if( v1.size() == 3 )
				{
					// "25 12 4" is stored as 25 12 4 25 12 4.
					v.addAll(v1);
					v.addAll(v1);
				}
				// sinon rien
				else return null;
			}
		}
		int a[]=new int[v.size()];
		for(int i=0;i<a.length;i++) a[i]=((Integer)v.elementAt(i)).intValue();
		return a;
	}

	private static int[] parseHours( String s[] )
	{
		int a[]= new int[s.length];
		for( int i=0;i<s.length;i++ )a[i]=toMinutes(s[i]);
		return a;
	}

	/**
	 * The last two characters are minutes and the rest hours: "745" gives 7*60+45=465 and "1230"
	 * gives 750. A part that fails to parse counts as 0 and its stack trace is printed.
	 */
	private static int toMinutes( String s )
	{
		s= s.trim();
		int a=0,b=0;
		int n= s.length();
		try
		{
			a= Integer.parseInt( s.substring( 0, n-2 ) );
		}
		catch( Exception e )
		{
			a= 0;
			e.printStackTrace();
		}
		try
		{
			b= Integer.parseInt( s.substring( n-2 ) );
		}
		catch( Exception e )
		{
			b= 0;
			e.printStackTrace();
		}
		return a*60+b;
	}

	/**
	 * Turns minutes back into hh:mm: 465 gives "07:45".
	 */
	private static String str( int m )
	{
		return(twodigit( m/60 )+":"+twodigit( m % 60 ));
	}

	private static String twodigit( int i )
	{
		return i < 10 ? "0"+i+"" : i+"";
	}

	/**
	 * Prints the period label of each step, from one step before the first range of table 0 until
	 * add(2) past its end. It waits for Enter at each month change.
	 */
	static void testPeriods()
	{
		String descriptions[]={"R","Jaune","Vert","Bleu","-"};
		ATime beg= new ATime(2000+periods[0][2],periods[0][1],periods[0][0]).add(-1);
		// add avant et après sans d'autres périodes, pour faciliter la manipulation
		// avec les numéros relatifs de périodes
		ATime end= new ATime(2000+periods[0][5],periods[0][4],periods[0][3]).add(2);
		ATime at=beg;
		int month=-1;
		while( !at.equals(end) )
		{
			System.out.println(at.getDateString()+" "+descriptions[getPeriod(at)]);
			at= at.add(1);
			// The first month is recorded without pausing, because month starts at -1.
			if(month!=at.getMonth())
			{
				if(month!=-1)
				{
					System.out.println();
					System.out.println("<Appuyez sur entrée>");
					try{
						while(System.in.available()>0)System.in.read();
						System.in.read();
					}catch(Exception e){}
					System.out.println();
				}
				month=at.getMonth();
			}
		}
	}

	// renvoie vrai si le tableau "numéro" est employé à ce jour
	// même si il n'y a pas d'horaires
	private static boolean isMatchingTable(ATime at,int numéro)
	{
		// Returns false before loading, so getPeriod then yields JOUR_VIDE.
		if(!data_loaded)return false;
		int[] days= periods[numéro];
		// Ranges are six ints apart; one matching range is enough.
		for( int i=0;i<days.length;i+=6 )
			if( at.isBetween( new ATime(2000+days[i+2],days[i+1],days[i]),
				new ATime(2000+days[i+5],days[i+4],days[i+3])) )return true;
		return false;
	}
}
