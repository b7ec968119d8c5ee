package fr.telrenex.spiraclock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * Fenêtre principale: l'emploi du temps sur l'horloge en spirale. Un tour est une heure, une
 * unité d'angle une seconde; le bord extérieur est l'heure actuelle et la minute 0 de chaque heure
 * est en haut, comme sur un cadran.
 */
public class SpiraWindow extends JFrame
{
	// réglages sauvés à la fermeture, à côté du log
	static File settingsFile= new File( "SpiraClock.settings" );

	Schedule schedule;
	Spiral spiral= new Spiral( 300,60 );
	Appointment shown[]= new Appointment[0];
	// origine des angles: une heure pleine, pour que l'angle suive les minutes de l'heure
	final long origin= ATime.now().getTime()/3600*3600;
	JPopupMenu popup= new JPopupMenu();
	SplashWindow splash;

	JPanel clock= new JPanel()
	{
		public void setBounds( int x, int y, int w, int h )
		{
			super.setBounds( x,y,w,h );
			spiral.locate( new Point(w/2,h/2),Math.min(w,h) );
			spiral.setInterval( Spiral.DEFAULT_INTERVAL );
		}

		protected void paintComponent( Graphics g )
		{
			super.paintComponent( g );
			spiral.paint( (Graphics2D)g,100,Color.black,.3f );
			if( Schedule.errorMessage!=null )
			{
				FontMetrics fm= g.getFontMetrics();
				g.setColor( Color.red );
				g.drawString( Schedule.errorMessage,(getWidth()-fm.stringWidth(Schedule.errorMessage))/2,getHeight()/2 );
			}
		}

		public String getToolTipText( MouseEvent e )
		{
			return getToolTip( e.getPoint() );
		}
	};

	public SpiraWindow( Schedule s )
	{
		super( s.getName() );
		schedule= s;
		s.view= this;
		setDefaultCloseOperation( EXIT_ON_CLOSE );
		clock.setPreferredSize( new Dimension(400,400) );
		clock.setBackground( spiral.backgroundColor );
		ToolTipManager.sharedInstance().registerComponent( clock );
		s.installPopupCommands( popup );
		popup.add( new JMenuItem("Recharger") ).addActionListener( e ->
			{
				schedule.reload();
				schedule.clearCache();
				schedule.updateView();
			} );
		clock.setComponentPopupMenu( popup );
		getContentPane().add( clock );
		addWindowListener( new WindowAdapter()
			{
				public void windowOpened( WindowEvent e )
				{
					splash= new SplashWindow( new ImageIcon(SpiraWindow.class.getResource("splash.png")) );
					splash.pack();
					splash.setLocationRelativeTo( null );
					splash.setVisible( true );
				}

				public void windowClosing( WindowEvent e )
				{
					schedule.beforeClosing();
					try( ObjectOutputStream o= new ObjectOutputStream(new FileOutputStream(settingsFile)) )
					{
						o.writeObject( schedule.getProperties() );
					}
					catch( Exception ex ){ ex.printStackTrace(); }
				}
			} );
		if( settingsFile.exists() )
			try( ObjectInputStream i= new ObjectInputStream(new FileInputStream(settingsFile)) )
			{
				s.setProperties( (Hashtable)i.readObject() );
			}
			catch( Exception ex ){ ex.printStackTrace(); }
		updateView();
		new Timer( 1000,e -> updateView() ).start();
	}

	// heure montrée par l'horloge
	ATime now()
	{
		return ATime.now();
	}

	int toAngle( ATime t )
	{
		return (int)(t.getTime()-origin)-Spiral.A_90;
	}

	/**
	 * Place l'horloge à l'heure actuelle et en fait les secteurs: les rendez-vous des jours que
	 * touche la spirale, des minutes qui s'effacent derrière jusqu'au bout du dernier tour.
	 */
	public void updateView()
	{
		ATime now= now();
		spiral.setAngle( toAngle(now) );
		Vector<Appointment> v= new Vector<Appointment>();
		ATime from= new ATime( now.year,now.dayOfYear,now.hours,now.minutes-10,now.seconds );
		long to= now.getTime()+spiral.getAngleSize();
		for( ATime day= new ATime(from.year,from.dayOfYear,0,0,0); day.getTime()<=to; day= day.add(1) )
			v.addAll( Arrays.asList(schedule.getAppointments(day)) );
		int n= v.size();
		int starts[]= new int[n],ends[]= new int[n];
		boolean fades[]= new boolean[n];
		// les secteurs s'effacent après leur fin
		Arrays.fill( fades,true );
		Color colors[]= new Color[n];
		double sizes[]= new double[n],pos[]= new double[n];
		for( int i=0;i<n;i++ )
		{
			Appointment a= v.get(i);
			starts[i]= toAngle(a.begin);
			ends[i]= toAngle(a.end);
			colors[i]= a.color;
			// highlight sur la moitié intérieure, light sur l'extérieure, sinon toute la largeur
			pos[i]= a.highlight ? .5 : 0;
			sizes[i]= a.highlight || a.light ? .5 : 1;
		}
		spiral.setSectors( starts,ends,colors,sizes,pos,fades,n );
		shown= v.toArray( new Appointment[n] );
		clock.repaint();
	}

	// texte du rendez-vous sous le point p, null sur une place vide
	String getToolTip( Point p )
	{
		int a= spiral.getAngleMatching(p);
		long t= spiral.getAngle()+a;
		// place du point dans la bande sous le tour a, dans les unités de Spiral.getSector
		double f= (spiral.toRadius(a)-p.distance(spiral.center))/(.4*spiral.interval*spiral.size);
		for( int i=shown.length-1;i>=0;i-- )
			if( spiral.sectorStarts[i]<=t && t<=spiral.sectorEnds[i]
				&& spiral.sectorPos[i]<=f && f<=spiral.sectorPos[i]+spiral.sectorSizes[i] )
			{
				String s= shown[i].text+(shown[i].text2.length()>0 ? " "+shown[i].text2 : "");
				if( shown[i].bold )s="<b>"+s+"</b>";
				if( shown[i].italic )s="<i>"+s+"</i>";
				return "<html>"+s+"</html>";
			}
		return null;
	}

	/**
	 * Place de la fenêtre w à côté de celle-ci: à droite, à gauche, dessous ou dessus, du premier
	 * côté où elle tient sur l'écran, sinon à droite ramenée sur l'écran. hint n'est pas employé
	 * (les appelants passent null).
	 */
	public Point getBestSideLocation( Window w, Point hint )
	{
		Rectangle r= getBounds(),screen= getGraphicsConfiguration().getBounds();
		Dimension d= w.getSize();
		Point sides[]={ new Point(r.x+r.width,r.y),new Point(r.x-d.width,r.y),
			new Point(r.x,r.y+r.height),new Point(r.x,r.y-d.height) };
		for( Point p : sides )
			if( screen.contains(new Rectangle(p,d)) )return p;
		return new Point( Math.max(screen.x,Math.min(sides[0].x,screen.x+screen.width-d.width)),
			Math.max(screen.y,Math.min(sides[0].y,screen.y+screen.height-d.height)) );
	}
}
