/*
 * Holds one entry of the current play list: its link, title, image, genre id, a total-duration
 * string and a numeric duration. Value equality covers all six fields. hashCode hashes the same
 * six fields, so beans that are equal also hash alike in sets and maps. Only the numeric duration
 * and the total-duration string lack getters.
 */
package com.belnolix.allooradios.bean;

import java.util.Objects;

public class CurrentPlayListBean {
    private String link;
    private String title;
    /**
     * Empty when the no-argument constructor is used; the full constructor overwrites it with
     * whatever is passed, null included.
     */
    private String image = "";
    private String genre_id;
    private String audio_tolal_duration;
    /**
     * Set only through setAudio_duration and left at 0 by both constructors, yet it takes part in
     * equals and hashCode.
     */
    private long audio_duration;

    public CurrentPlayListBean() {
    }

    public CurrentPlayListBean(String link, String title, String image, String genre_id, String audio_tolal_duration) {
        this.link = link;
        this.title = title;
        this.image = image;
        this.genre_id = genre_id;
        this.audio_tolal_duration = audio_tolal_duration;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
    }

    public void setAudio_tolal_duration(String audio_tolal_duration) {
        this.audio_tolal_duration = audio_tolal_duration;
    }

    public void setAudio_duration(long audio_duration) {
        this.audio_duration = audio_duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurrentPlayListBean)) return false;
        CurrentPlayListBean that = (CurrentPlayListBean) o;
        // Objects.equals treats two null fields as equal. Two beans with the same text fields but
        // durations 0 and 5000 are not equal.
        return audio_duration == that.audio_duration && Objects.equals(link, that.link)
                && Objects.equals(title, that.title) && Objects.equals(image, that.image)
                && Objects.equals(genre_id, that.genre_id)
                && Objects.equals(audio_tolal_duration, that.audio_tolal_duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(link, title, image, genre_id, audio_tolal_duration, audio_duration);
    }
}
