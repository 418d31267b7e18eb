/*
 * Packet collecting Holding entries. addPoint builds each Holding from a cost, a total and a kind
 * and appends it to the list that getPoints returns.
 */
package request;

import app.model.Holding;

import java.util.ArrayList;

public class PointList extends Packet
{
private ArrayList<Holding> points = null;

  public PointList(int type) { super(type); points = new ArrayList<Holding>(); }
  
  public ArrayList<Holding> getPoints() { return points; }
	
  public void addPoint(double cost, double icon1, byte kind)
	{
  	Holding point = new Holding();
  	point.cost = cost;
  	point.kind = kind;
  	// The icon1 argument is stored as the holding's total.
  	point.total = icon1;
  	points.add(point);
  }
}
