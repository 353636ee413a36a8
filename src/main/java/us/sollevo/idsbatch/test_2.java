/*
 * Models a runway queue in which flights wait in a PriorityQueue ordered by fuel reserve and then
 * by waiting time. Flight.compareTo supplies that order. LandingControl adds flights and prints
 * the queue, then polls and lands them. mytest builds two flights, changes one after queueing it,
 * and runs both steps. Each comparison prints the rule that decided it.
 */
package us.sollevo.idsbatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

class test_2 {
 /**
  * Inside test_2 this name hides java.lang.Object, so the field s in LandingControl has this type.
  */
 class Object {
    private int test;
 }

 class Flight implements Comparable<Flight> {
  Integer fNo;
  Integer waiting_time;
  Integer fuel_reserve;

  public Flight(Integer fNo, Integer waiting_time, Integer fuel_reserve) {
   super();
   this.fNo = fNo;
   this.waiting_time = waiting_time;
   this.fuel_reserve = fuel_reserve;
  }

  void land() {
   System.err.println("Flight " + fNo + " will land now");
  }

  /**
   * When both reserves are above 10000, the shorter wait comes first, then the lower flight
   * number. Otherwise the lower reserve comes first. A negative result means this flight is polled
   * earlier. For reserves 20000 and 10000, the 10000 is not above the limit, so the fuel rule
   * returns 1 and the 10000-reserve flight leads.
   */
  public int compareTo(Flight o) {
   Integer f2_fuel = o.fuel_reserve;
   Integer f2_wtime = o.waiting_time;
   Integer f2_fNo = o.fNo;
   int L_PRO = 1;
   int M_PRIO = -1;
   int SAME = 0;
   int limit = 10000;
   if ((fuel_reserve > limit) && (f2_fuel > limit)) {
    if (waiting_time > f2_wtime) {
     System.err.println("Waiting time " + waiting_time + " > " + f2_wtime);
     return L_PRO;
    } else if (waiting_time < f2_wtime) {
     System.err.println("Waiting time "+waiting_time+" < " + f2_wtime);
     return M_PRIO;
    } else if (fNo < f2_fNo) {
     System.err.println("Flight no "+fNo+" < " + f2_fNo);
     return M_PRIO;
    } else {
     System.err.println("Flight no "+fNo+" >= " + f2_fNo);
     return L_PRO;
    }
   } else if (fuel_reserve < f2_fuel) {
    System.err.println("Fuel reserve " + fuel_reserve + " < " + f2_fuel);
    return M_PRIO;
   } else {
    System.err.println("Fuel reserve " + fuel_reserve + " >= " + f2_fuel);
    return L_PRO;
   }
  }

 }

 class LandingControl {
  Object s;
  List<Flight> awaitingFlights = new ArrayList<Flight>();
  /**
   * The head is the flight that compareTo ranks least.
   */
  PriorityQueue<Flight> landingQueue = new PriorityQueue<Flight>();

  void requestLanding(Flight f) {
   landingQueue.add(f);
   System.err.println("Current queue status : ");
   if (!landingQueue.isEmpty()) {
    // A PriorityQueue iterator follows the internal heap layout, not poll order, so the printed
    // positions need not match the landing order.
    Iterator i = landingQueue.iterator();
    int pos = 1;
    while (i.hasNext()) {
     Flight fl = (Flight) i.next();
     System.err.println("Position#"+pos+" is for flight " + fl.fNo);
     pos++;
    }
   }
  }

  void allotRunWay() {
   while (awaitingFlights != null) {
    if (!landingQueue.isEmpty()) {
     Flight f = landingQueue.poll(); // minimum is kept at the top
     f.land();
     awaitingFlights.remove(f);
    }
   }
  }
 }

 void mytest() {
  LandingControl lc = new LandingControl();
  Flight f1 = new Flight(1, 10, 20000);
  Flight f2 = new Flight(2, 9, 10000);
  lc.requestLanding(f1); 
  // The queue does not reorder elements already added. The new reserve of 5000 only affects later
  // comparisons, such as when f2 is added, and f1 stays ahead there because 10000 is not below
  // 5000.
  f1.fuel_reserve = 5000;
  lc.requestLanding(f2);
  lc.allotRunWay();
 }

 public static void main(String[] args) {
  StringBuffer y = new StringBuffer();
 }
}
