// Stand-in for the Realm database library (io.realm.Realm): an object store kept per Realm file.
// Objects live in memory, shared by every Realm over the same file, and each commit writes them to
// the file by Java serialization, so the next process (Realm.init) reads back what was committed.
// A closed Realm refuses every further use, as the library does.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, HashMap<String, ArrayList<RealmObject>>> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    private final HashMap<String, ArrayList<RealmObject>> tables;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (stores) {
            // Every Realm over one file shares these same lists, so changes made inside a
            // transaction are seen at once by other instances of the file, unlike the library,
            // where other instances see only committed data.
            tables = stores.computeIfAbsent(configuration.file.getPath(), path -> load(configuration));
        }
    }

    /** Starts the process's Realm: nothing is held in memory yet, stored files are read on use. */
    public static void init(Context context) {
        synchronized (stores) {
            applicationContext = context;
            stores.clear();
        }
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        // Each call builds a new Realm, unlike the library, which hands out a cached,
        // reference-counted instance per thread.
        return new Realm(defaultConfiguration);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(configuration.file))) {
            out.writeLong(configuration.schemaVersion);
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        List<Field> fields = fields(object.getClass());
        Field key = null;
        for (Field f : fields) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
        }
        E copy = copy(object);
        try {
            for (E row : rows((Class<E>) object.getClass())) {
                if (Objects.equals(key.get(row), key.get(copy))) {
                    for (Field f : fields) {
                        f.set(row, f.get(copy));
                    }
                    return row;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        copy.realm = this;
        table(object.getClass()).add(copy);
        return copy;
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    void delete(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).removeIf(row -> row == object);
    }

    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(clazz)) {
            row.realm = this;
            rows.add(clazz.cast(row));
        }
        return rows;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }

    /** The stored fields of a model class and its model superclasses. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static Object value(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new ArrayList<>());
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return (E) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a file's objects; a file of another schema is dropped when the configuration allows. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<RealmObject>> load(RealmConfiguration configuration) {
        if (!configuration.file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(configuration.file))) {
            if (in.readLong() == configuration.schemaVersion) {
                return (HashMap<String, ArrayList<RealmObject>>) in.readObject();
            }
        } catch (InvalidClassException e) {
            // the model classes changed since the file was written
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!configuration.deleteRealmIfMigrationNeeded) {
            // Where a migration is needed, the library throws RealmMigrationNeededException rather
            // than IllegalStateException.
            throw new IllegalStateException("Migration is required for " + configuration.file);
        }
        configuration.file.delete();
        return new HashMap<>();
    }
}
