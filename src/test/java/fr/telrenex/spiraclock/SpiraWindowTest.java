/*
 * Opens real SpiraWindows on an EMNBusSchedule with now() overridden by the static now, so that
 * sectors sit at known angles from the outer edge. The helpers find a shown appointment by its
 * text and turn an angle and a part of the band into a clock point, through the same band width
 * getToolTip divides by. The tests cover where sectors fall and how they are painted, the spacing
 * of polygon vertices, tooltips, the popup and Recharger, the side placement of a dialog, settings
 * saved on closing and the splash.
 */
package fr.telrenex.spiraclock;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Ouvre de vraies fenêtres: sous Xvfb en CI.
public class SpiraWindowTest
{
	// l'horloge des tests: jeudi 17/12/2026 à 07:50
	static ATime now= EMNBusScheduleTest.at( 7,50,0 );

	@BeforeClass
	public static void useTemporarySettings() throws IOException
	{
		// Deleting the new temporary file leaves a fresh path with no file, so a window starts
		// without settings yet can still write them on closing.
		SpiraWindow.settingsFile= File.createTempFile( "spiraclock",".settings" );
		SpiraWindow.settingsFile.delete();
	}

	@After
	public void close()
	{
		// now is static and shared, so tests that move it are undone here.
		now= EMNBusScheduleTest.at( 7,50,0 );
		for( Window w : Window.getWindows() )w.dispose();
	}

	static SpiraWindow open( Schedule s ) throws Exception
	{
		// now() reads the static field at each call, so changing now and calling updateView moves
		// the clock.
		SpiraWindow w= new SpiraWindow( s ){ ATime now(){ return now; } };
		w.pack();
		w.setVisible( true );
		// Waiting for an empty task lets the events queued by setVisible, such as windowOpened and
		// layout, run first.
		SwingUtilities.invokeAndWait( () -> {} );
		return w;
	}

	static int index( SpiraWindow w, String text )
	{
		for( int i=0;i<w.shown.length;i++ )if( w.shown[i].text.equals(text) )return i;
		return -1;
	}

	// point de l'horloge à l'angle t, à la part f de la bande sous le tour
	static Point pointAt( SpiraWindow w, long t, double f )
	{
		Spiral sp= w.spiral;
		// Angle relative to the outer edge of the spiral.
		int a= (int)(t-sp.getAngle());
		Point2D.Double p= new Point2D.Double();
		// The radius is the turn's radius less f times the band width .4*interval*size, so f=0
		// lies on the turn and larger f lies further in.
		sp.toComponent( sp.toRadius(a)-f*.4*sp.interval*sp.size,a,p );
		return new Point( (int)Math.round(p.x),(int)Math.round(p.y) );
	}

	static Point middle( SpiraWindow w, int i )
	{
		Spiral sp= w.spiral;
		// Middle of the sector in angle and in band; a highlighted sector, at .5 with size .5,
		// gives .75.
		return pointAt( w,(sp.sectorStarts[i]+sp.sectorEnds[i])/2,sp.sectorPos[i]+sp.sectorSizes[i]/2 );
	}

	static List<String> texts( Component c[] )
	{
		List<String> l= new ArrayList<String>();
		for( Component x : c )l.add( ((JMenuItem)x).getText() );
		return l;
	}

	@Test
	public void testDrawsTheDaySectorsWhereTheirTimesFall() throws Exception
	{
		SpiraWindow w= open( new EMNBusSchedule(false) );
		int i= index( w,"Bus 72 - Gachet 08:05" );
		// de 08:02 à 08:05, soit 12 à 15 minutes devant le bord
		assertEquals( 12*60,w.spiral.sectorStarts[i]-w.spiral.getAngle() );
		assertEquals( 15*60,w.spiral.sectorEnds[i]-w.spiral.getAngle() );
		BufferedImage img= new BufferedImage( w.clock.getWidth(),w.clock.getHeight(),BufferedImage.TYPE_INT_RGB );
		// sur le fil de Swing, qui peint aussi la fenêtre avec les champs de la spirale
		SwingUtilities.invokeAndWait( () -> w.clock.paint(img.getGraphics()) );
		// la minute 3 est juste à droite du haut du cadran, et peinte en bleu
		Point p= middle( w,i );
		// Just after minute 0 the point lies right of the centre, above it, within a quarter of
		// the size.
		assertTrue( p.x>w.spiral.center.x && p.x<w.spiral.center.x+w.spiral.size/4 && p.y<w.spiral.center.y );
		Color c= new Color( img.getRGB(p.x,p.y) );
		assertTrue( c.toString(),c.getBlue()>c.getRed()+60 );
		// The same point mirrored left of the centre has no sector and must be grey, with equal
		// blue and red.
		c= new Color( img.getRGB(w.spiral.center.x-p.x+w.spiral.center.x,p.y) );
		assertEquals( c.getBlue(),c.getRed() );
		// à 23:00 la spirale touche aussi le lendemain
		now= EMNBusScheduleTest.at( 23,0,0 );
		w.updateView();
		// The spiral now reaches past midnight, and shown is asserted to hold twice the test day's
		// count.
		assertEquals( 2*w.schedule.getAppointments(now).length,w.shown.length );
	}

	@Test
	public void testStartedSectorKeepsAVertexAtEachStep()
	{
		Spiral sp= new Spiral( 300,60 );
		sp.locate( new Point(200,200),400 );
		sp.paint( new BufferedImage(400,400,BufferedImage.TYPE_INT_RGB).createGraphics(),0,Color.black,.3f );
		// commencé depuis 100 degrés; au niveau 0 le pas est de 15 degrés, début compris
		Polygon p= sp.getSector( -1000,1000,0,1,true );
		for( int i=1;i<p.npoints/2;i++ )
		{
			// Vertices along the first half of the polygon, one edge of the sector.
			int d= sp.angleOf( new Point(p.xpoints[i-1],p.ypoints[i-1]) )-sp.angleOf( new Point(p.xpoints[i],p.ypoints[i]) );
			// Adding A_360 before the modulo keeps a negative difference in range when the edge
			// crosses the angle origin.
			assertTrue( i+": "+d,(d+Spiral.A_360)%Spiral.A_360<=160 );
		}
	}

	@Test
	public void testTooltipGivesTheSectorText() throws Exception
	{
		SpiraWindow w= open( new EMNBusSchedule(false) );
		Point p= middle( w,index(w,"Bus 72 - Gachet 08:05") );
		// The italic tags come from the appointment's italic flag; no second text is appended.
		assertEquals( "<html><i>Bus 72 - Gachet 08:05</i></html>",
			w.clock.getToolTipText(new MouseEvent(w.clock,MouseEvent.MOUSE_MOVED,0,0,p.x,p.y,0,false)) );
		// 07:55: aucun bus
		p= pointAt( w,w.spiral.getAngle()+5*60,.5 );
		assertNull( w.clock.getToolTipText(new MouseEvent(w.clock,MouseEvent.MOUSE_MOVED,0,0,p.x,p.y,0,false)) );
	}

	@Test
	public void testPopupHoldsTheScheduleCommandsAndRecharger() throws Exception
	{
		SpiraWindow w= open( new EMNBusSchedule(false) );
		assertEquals( Arrays.asList("Avec arrivées","Lignes...","Intervalles...","Recharger"),texts(w.popup.getComponents()) );
		Appointment before[]= w.schedule.getAppointments( now );
		// The cache hands back the same array until Recharger empties it.
		assertSame( before,w.schedule.getAppointments(now) );
		((JMenuItem)w.popup.getComponent(3)).doClick();
		assertNotSame( before,w.schedule.getAppointments(now) );
		assertEquals( before.length,w.shown.length );
	}

	@Test
	public void testBestSideLocationLiesBesideTheWindowOnTheScreen() throws Exception
	{
		SpiraWindow w= open( new EMNBusSchedule(false) );
		Rectangle screen= w.getGraphicsConfiguration().getBounds();
		JDialog d= new JDialog();
		d.setSize( 200,100 );
		w.setLocation( screen.x,screen.y );
		// At the top left of the screen the right side fits.
		assertEquals( new Point(w.getX()+w.getWidth(),w.getY()),w.getBestSideLocation(d,null) );
		w.setLocation( screen.x+screen.width-w.getWidth(),screen.y );
		// At the right edge the right side fails, so the dialog goes left, 200 pixels before the
		// window.
		assertEquals( new Point(w.getX()-200,w.getY()),w.getBestSideLocation(d,null) );
	}

	@Test
	public void testSettingsSavedOnClosingComeBackAtTheNextStart() throws Exception
	{
		EMNBusSchedule s= new EMNBusSchedule( false );
		SpiraWindow w= open( s );
		s.setMode( 3 );
		s.setIntervalProperty( "72 DEBUT",-5,false );
		// Without this the closing event would exit the JVM; the event still runs windowClosing,
		// which writes the properties.
		w.setDefaultCloseOperation( SpiraWindow.DISPOSE_ON_CLOSE );
		w.dispatchEvent( new WindowEvent(w,WindowEvent.WINDOW_CLOSING) );
		EMNBusSchedule t= new EMNBusSchedule( false );
		// The new window reads the settings file in its constructor.
		open( t );
		assertEquals( s.getProperties(),t.getProperties() );
		// Later tests then start without settings.
		SpiraWindow.settingsFile.delete();
	}

	@Test
	public void testSplashShowsAndAClickHidesIt() throws Exception
	{
		SpiraWindow w= open( new EMNBusSchedule(false) );
		assertTrue( w.splash.isVisible() );
		Rectangle screen= w.getGraphicsConfiguration().getBounds();
		// setLocationRelativeTo(null) centres the splash, checked to within one pixel.
		assertEquals( screen.getCenterX(),w.splash.getBounds().getCenterX(),1 );
		JLabel l= (JLabel)w.splash.getContentPane().getComponent( 0 );
		l.dispatchEvent( new MouseEvent(l,MouseEvent.MOUSE_CLICKED,0,0,1,1,1,false) );
		assertFalse( w.splash.isVisible() );
	}
}
