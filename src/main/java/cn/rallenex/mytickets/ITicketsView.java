/*
 * Callbacks a tickets screen gets: the loaded ticket list, and the end of a refresh.
 */
package cn.rallenex.mytickets;

import cn.rallenex.net.model.cart.my_tickets.MyTickets;

import java.util.List;

public interface ITicketsView {

    void setTickets(List<MyTickets> myTickets);

    void endRefreshing();
}
