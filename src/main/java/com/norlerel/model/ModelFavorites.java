package com.norlerel.model;

import com.norlerel.db.Favorite;

import java.util.List;

/**
 * One page of favourites; nextPage tells whether a further page can be requested.
 */
public class ModelFavorites extends BaseModel {
    private boolean nextPage;
    private List<Favorite> list;

    public boolean isNextPage() {
        return nextPage;
    }

    public List<Favorite> getList() {
        return list;
    }
}
