/*
 * Filled by fetchStatistics; boxed Integers let a figure the reply lacks stay null instead of 0.
 */
package app.forum.model.forum;

/**
 * The board's figures; a figure the server did not give is null.
 */
public class StatisticsPayload {
    public Integer threads;
    public Integer posts;
    public Integer members;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
