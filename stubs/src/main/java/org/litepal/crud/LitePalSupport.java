// Stand-in for LitePal (not served here): the base of stored models. save() inserts the model as a new row.
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    public boolean save() {
        long id = LitePal.insert(this);
        if (id < 0) return false;
        assignId(id);
        return true;
    }

    /** Keeps the row id in the field named "id" where the model declares one. */
    public void assignId(long id) {
        for (Class<?> c = getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                if (field.getType() == int.class) field.setInt(this, (int) id);
                else field.setLong(this, id);
                return;
            } catch (NoSuchFieldException ignored) {
                // not on this class
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
