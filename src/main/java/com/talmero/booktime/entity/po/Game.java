package com.talmero.booktime.entity.po;

/**
 * Row of the game table: the installed version of one web game's files, keyed by gameId.
 */
public class Game {

    private Integer id;

    private String gameId;

    private Integer version;

    private String ext1;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }
}
