// Stand-in for Realm's io.realm.Realm: one in-memory store per file (the configuration's name in the
// files folder of the context given to init), shared by every getInstance of it. Async transactions
// run on the main looper, after the calling task.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm {

    private static final Map<String, Realm> instances = new HashMap<>();
    private static Context applicationContext;

    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // Ignores schemaVersion and migration, so no migration ever runs, unlike Realm, which
        // migrates when it opens a file at an older version; the store lives only in memory for
        // the process.
        return instances.computeIfAbsent(new File(applicationContext.getFilesDir(), configuration.name).getPath(), path -> new Realm());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, table(clazz));
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        new Handler(Looper.getMainLooper()).post(() -> {
            beginTransaction();
            try {
                transaction.execute(this);
            } catch (Throwable error) {
                // Clears the flag without undoing the writes already made, where Realm cancels the
                // transaction and drops them.
                inTransaction = false;
                onError.onError(error);
                return;
            }
            commitTransaction();
            onSuccess.onSuccess();
        });
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // Creates the object even when the class has a primary key, where Realm throws and asks
        // for the key.
        E object = newObject(clazz);
        add(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = newObject(clazz);
        write(primaryKey(clazz), object, primaryKeyValue);
        add(object);
        return object;
    }

    public void insert(RealmModel object) {
        // Stores the object itself, so later changes to it show in queries; Realm's insert copies
        // it and leaves the passed object unmanaged.
        add(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            add(object);
        }
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> table(Class<?> clazz) {
        return (List<E>) tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // Stores the object and, as Realm does, the objects it links to.
    void add(RealmModel object) {
        checkInTransaction();
        List<RealmModel> table = table(object.getClass());
        for (RealmModel stored : table) {
            if (stored == object) {
                return;
            }
        }
        Field primaryKey = primaryKey(object.getClass());
        if (primaryKey != null) {
            Object key = read(primaryKey, object);
            for (RealmModel stored : table) {
                if (Objects.equals(read(primaryKey, stored), key)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
        }
        table.add(object);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                add((RealmModel) value);
            } else if (value instanceof RealmList) {
                RealmList<?> list = (RealmList<?>) value;
                list.realm = this;
                for (Object linked : list) {
                    add((RealmModel) linked);
                }
            }
        }
    }

    // Removes the objects and every link to them.
    void delete(Collection<?> objects) {
        checkInTransaction();
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
        deleted.addAll(objects);
        for (List<RealmModel> table : tables.values()) {
            table.removeIf(deleted::contains);
        }
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel object : table) {
                for (Field field : fields(object.getClass())) {
                    Object value = read(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(deleted::contains);
                    } else if (value != null && deleted.contains(value)) {
                        write(field, object, null);
                    }
                }
            }
        }
        for (Object object : deleted) {
            if (object instanceof RealmObject) {
                ((RealmObject) object).deleted = true;
            }
        }
    }

    private static <E> E newObject(Class<E> clazz) {
        try {
            return clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object value(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, object);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
