/*
 * A mutable bean tying a rating and comment text to a room by its integer id; setters store values
 * as given.
 */
package com.ixsanex.myarena.model;

/**
 * A room's rating and comments.
 */
public class RatingModel {
    private int room_id;
    /**
     * A float, so fractional ratings such as 3.5 are kept; no range is enforced here.
     */
    private float rating;
    private String comments;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
