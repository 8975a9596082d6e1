/*
 * Keeps a lazily created, shared list of storage providers and finds them by storage name or by
 * type. register adds providers without duplicates, and each lookup returns the first match in
 * registration order, or null.
 */
package com.lanbevex.simplemind;

import java.util.ArrayList;

public class ModelRegistry {
    public final ArrayList<StorageProvider> models = new ArrayList<StorageProvider>();
    public final ArrayList<Object> objects = new ArrayList<>();

    static public ModelRegistry instance = null;
    static public ModelRegistry getInstance() {
        if (instance == null) {
            instance = new ModelRegistry();
        }
        return instance;
    }

    public StorageProvider findByName(String name) {
        if (name != null)
            for (StorageProvider model: models)
                if (model.getStorageName().equals(name))
                    return model;

        return null;
    }

    public StorageProvider findByType(StorageProvider.StorageType type) {
        for (StorageProvider model: models)
            if (model.getStorageType() == type)
                return model;

        return null;
    }

    /**
     * Returns the first provider whose type is Local, cast to LocalStorage, or null when none is
     * registered.
     */
    public LocalStorage findLocal() {
        return (LocalStorage) findByType(StorageProvider.StorageType.Local);
    }

    /**
     * contains compares with equals, so registering the same provider again leaves the list
     * unchanged.
     */
    public void register(StorageProvider storage) {
        if (!models.contains(storage))
            models.add(storage);
    }

    public void refreshAll() {
        for (StorageProvider model: models)
            model.refresh();
    }
}
