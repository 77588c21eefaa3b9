/*
 * Stand-in for the channel game SDK's order result; the billing stand-in never completes an order.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {
}
