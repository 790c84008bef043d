/*
 * Reads and writes the driver app's local Realm database: app settings, the logged-in user, trips
 * with their student lists, trip messages, student logs and speed-limit logs. Reads and small
 * settings edits run synchronously on the shared realm field. Most other writes go through
 * executeTransactionAsync: the body runs on a background Realm, and the success callback runs back
 * on the calling thread to notify a screen reached through the passed Context. Some flows chain
 * transactions in a fixed order, such as deleteAndInsertAllTrips, then insertAllDriverTrips, then
 * insertAllDriverMessage. Speed logs follow their own cycle: a row is opened as pending, extended
 * while the speed stays high, and closed when the speed reaches zero.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseUtils;

import android.content.Context;
import com.androidquery.callback.AjaxStatus;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DateObjectDto;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.SettingsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Requests.DriverMigrateUserRequest;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppIntroAndCheckForUpgradePackage.Responses.ESchoolAppDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverRemoveThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverAppSettings;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverCheckedOutStudentsRecordsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverMessagesDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripSpeedLogsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsLogDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverUserDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses.DriverLoginResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses.DriverGetTripsResponse;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DriverDataBaseFunctions {

    /**
     * Realm instance shared by every method. Synchronous reads and beginTransaction calls use it
     * on the thread that owns it, async transactions are started from it, and objects returned by
     * the grab methods belong to it.
     */
    Realm realm;
    SettingsDB settingsDB;

    /**
     * Keeps the given Realm without opening or closing it, so the caller owns its lifetime.
     * Managed objects handed out by this class can no longer be read once that Realm is closed.
     */
    public DriverDataBaseFunctions(Realm realm) {

        this.realm = realm;

    }

    /**
     * Returns the first settings row, or null before initAppSettings or
     * createAppSettingsIfNotCreated has made one. The result is a live managed object, so any edit
     * to it needs a transaction.
     */
    public DriverAppSettings grabAppSettings() {

        DriverAppSettings driverAppSettings = realm.where(DriverAppSettings.class).findFirst();

        return driverAppSettings;

    }

    /**
     * Adds a settings row keyed by a fresh random UUID in a synchronous transaction on the
     * caller's thread. Nothing is removed first, so each call adds another row;
     * createAppSettingsIfNotCreated later deletes them all and leaves one.
     */
    public void initAppSettings() {

        realm.beginTransaction();

        String generatedAppSettingsId = UUID.randomUUID().toString();

        DriverAppSettings driverAppSettings = realm.createObject(DriverAppSettings.class, generatedAppSettingsId);

        realm.commitTransaction();

    }

    /**
     * Returns the restrictedSystemLanguages value of the first row with isActive true, or an empty
     * string when no row is active.
     */
    public String grabRestrictedSystemLanguages() {

        String restrictedSystemLanguages = "";

        DriverUserDB driverUserDB = realm.where(DriverUserDB.class).equalTo("isActive", true).findFirst();

        if (driverUserDB != null) {

            restrictedSystemLanguages = driverUserDB.restrictedSystemLanguages;

        }

        return restrictedSystemLanguages;

    }

    /**
     * Writes the language to the first settings row in a synchronous transaction. With no settings
     * row, no transaction is opened and nothing changes. Realm transactions do not nest, so
     * calling this while this Realm already has an open transaction makes Realm throw.
     */
    public void updateAppLanguages(final String appLanguage) {

        DriverAppSettings driverAppSettings = realm.where(DriverAppSettings.class).findFirst();

        if (driverAppSettings != null) {

            realm.beginTransaction();

            driverAppSettings.appLanguage = appLanguage;

            realm.commitTransaction();

        }

    }

    /**
     * Same pattern as updateAppLanguages, applied to the first active user row. With no active
     * user the call does nothing.
     */
    public void updateRestrictedSystemLanguages(final String restrictedSystemLanguages) {

        DriverUserDB driverUserDB = realm.where(DriverUserDB.class).equalTo("isActive", true).findFirst();

        if (driverUserDB != null) {

            realm.beginTransaction();

            driverUserDB.restrictedSystemLanguages = restrictedSystemLanguages;

            realm.commitTransaction();

        }

    }

    /**
     * Replaces the settings row made at start, so one row stays. With a request, its device id
     * becomes the key and its token is kept.
     */
    public void createAppSettingsIfNotCreated(DriverMigrateUserRequest driverMigrateUserRequest) {

        // The delete and the create share one transaction, so readers on other threads never see
        // the settings table empty between the two steps.
        realm.beginTransaction();

        realm.where(DriverAppSettings.class).findAll().deleteAllFromRealm();

        DriverAppSettings driverAppSettings;

        if (driverMigrateUserRequest != null) {

            // The request's device id becomes the primary key. createObject would fail if that key
            // already existed, which the delete above rules out.
            driverAppSettings = realm.createObject(DriverAppSettings.class, driverMigrateUserRequest.deviceId);

            driverAppSettings.fcmToken = driverMigrateUserRequest.fcmToken;

        } else {

            // no migration request: generate a device id and derive the token from it
            String generatedDeviceId = UUID.randomUUID().toString();

            driverAppSettings = realm.createObject(DriverAppSettings.class, generatedDeviceId);

            // The token is a fixed prefix followed by the same UUID that keys the row, so the
            // token and the row key stay paired.
            String fcmToken = "driverFcmAndroid-" + generatedDeviceId;

            driverAppSettings.fcmToken = fcmToken;

        }

        realm.commitTransaction();

    }

    /**
     * Returns the first row with isActive true, or null when nobody is logged in. insertDriverUser
     * sets this flag, and deleteActiveUser removes such rows.
     */
    public DriverUserDB grabActiveUser() {

        DriverUserDB driverUserDB = realm.where(DriverUserDB.class).equalTo("isActive", true).findFirst();

        return driverUserDB;

    }

    /**
     * The primary key is the composite user id as a string. Logging in again as the same user
     * while the row exists updates that row. A reply that cannot be stored (a missing name) is
     * reported to the waiting screen as an unreadable reply.
     */
    public void insertDriverUser(final Context context, final DriverLoginResponse driverLoginResponse) {

        // The body runs on a background thread with its own Realm. That is why it uses the realm
        // parameter, which shadows the field; the field's Realm belongs to the calling thread and
        // must not be touched here.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // The same three-part id always yields the same string. The lookup below therefore
                // finds the earlier row, and its fields are overwritten instead of a second row
                // being created.
                String generatedUserKey = driverLoginResponse.userId.grabDriverThreeCompositeIdAsString();

                DriverUserDB driverUserDB = realm.where(DriverUserDB.class).equalTo("generatedUserKey", generatedUserKey).findFirst();

                if (driverUserDB == null) {
                    driverUserDB = realm.createObject(DriverUserDB.class, generatedUserKey);
                }

                // Every field is copied from the reply on each login, so values left from an
                // earlier login of the same user are replaced. An exception thrown anywhere in
                // this body cancels the whole transaction, so no partly filled row is kept.
                driverUserDB.id1 = driverLoginResponse.userId.id1;

                driverUserDB.id2 = driverLoginResponse.userId.id2;

                driverUserDB.sessionId = driverLoginResponse.userId.sessionId;

                driverUserDB.authToken = driverLoginResponse.authToken;

                driverUserDB.firstNameAr = driverLoginResponse.firstName.getAr();

                driverUserDB.firstNameEn = driverLoginResponse.firstName.getEn();

                driverUserDB.firstNameFr = driverLoginResponse.firstName.getFr();

                driverUserDB.middleNameAr = driverLoginResponse.middleName.getAr();

                driverUserDB.middleNameEn = driverLoginResponse.middleName.getEn();

                driverUserDB.middleNameFr = driverLoginResponse.middleName.getFr();

                driverUserDB.lastNameAr = driverLoginResponse.lastName.getAr();

                driverUserDB.lastNameEn = driverLoginResponse.lastName.getEn();

                driverUserDB.lastNameFr = driverLoginResponse.lastName.getFr();

                driverUserDB.profileImageURL = driverLoginResponse.profileImageURL;

                driverUserDB.userHashId = driverLoginResponse.userHashId;

                driverUserDB.userNumber = driverLoginResponse.userNumber;

                // Only this row's flag is set here; other user rows keep whatever isActive value
                // they already had.
                driverUserDB.isActive = true;

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // Runs on the calling thread after the commit. The login screen is checked first,
                // so when both screens are reachable only the login screen is told. A context that
                // is not a DriverMainContext gets no notification.
                if (context instanceof DriverMainContext) {

                    if (((DriverMainContext) context).getDriverLoginActivity() != null) {

                        ((DriverMainContext) context).getDriverLoginActivity().onLoginServiceSucceeded();

                    } else if (((DriverMainContext) context).getDriverAppIntroActivity() != null) {

                        ((DriverMainContext) context).getDriverAppIntroActivity().onMigrateUserServiceSucceeded();

                    }

                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {

                // Uses the same order as the success branch. The intro screen's failure is
                // reported through its domains-service failure callback, with the same status the
                // login screen gets.
                if (context instanceof DriverMainContext) {

                    if (((DriverMainContext) context).getDriverLoginActivity() != null) {

                        ((DriverMainContext) context).getDriverLoginActivity().onLoginServiceFailed(AjaxStatus.TRANSFORM_ERROR);

                    } else if (((DriverMainContext) context).getDriverAppIntroActivity() != null) {

                        ((DriverMainContext) context).getDriverAppIntroActivity().onGetApplicationDomainsServiceFailed(AjaxStatus.TRANSFORM_ERROR);

                    }

                }

            }
        });

    }

    /**
     * First step of a three-step replacement chain. Messages, date objects, trip students and
     * trips are deleted in one transaction, and insertAllDriverTrips starts only after that
     * commit, so new rows never mix with old ones. Student logs, speed logs, checked-out records,
     * users and settings are left as they are.
     */
    public void deleteAndInsertAllTrips(final Context context, final List<DriverTripDB> driverTripDBList, final List<DriverMessagesDB> driverMessagesDBList) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmResults<DriverMessagesDB> messagesRealmResults = realm.where(DriverMessagesDB.class).findAll();

                messagesRealmResults.deleteAllFromRealm();


                // Every DateObjectDto row is removed, not only rows reached from trips.
                RealmResults<DateObjectDto> dateObjectsRealmResults = realm.where(DateObjectDto.class).findAll();

                dateObjectsRealmResults.deleteAllFromRealm();

                RealmResults<DriverTripStudentsDB> studentsRealmResults = realm.where(DriverTripStudentsDB.class).findAll();

                studentsRealmResults.deleteAllFromRealm();

                RealmResults<DriverTripDB> driverTripRealmResults = realm.where(DriverTripDB.class).findAll();

                driverTripRealmResults.deleteAllFromRealm();

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // Starting the insert from the success callback keeps the order: the insert never
                // begins before the delete is committed, and never begins at all if the delete
                // fails.
                insertAllDriverTrips(context, driverTripDBList, driverMessagesDBList);

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });


    }

    /**
     * Copies five permission flags from the trips reply onto the first user row the query returns.
     * This query has no isActive filter. With no user row nothing is written, and no screen is
     * notified either way.
     */
    public void updateDriverPermissions(final DriverGetTripsResponse driverGetTripsResponse) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverUserDB driverUserDB = realm.where(DriverUserDB.class).findFirst();

                if (driverUserDB != null) {

                    driverUserDB.tripMessagesEnabled = driverGetTripsResponse.tripMessagesEnabled;

                    driverUserDB.parentCustomLocationEnabled = driverGetTripsResponse.parentCustomLocationEnabled;

                    driverUserDB.displayStudentAbsence = driverGetTripsResponse.displayStudentAbsence;

                    driverUserDB.QRRequiredOnStartTrip = driverGetTripsResponse.QRRequiredOnStartTrip;

                    driverUserDB.QRRequiredOnEndTrip = driverGetTripsResponse.QRRequiredOnEndTrip;

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Second step of the chain. realm.insert writes the list without returning managed copies, so
     * the DriverTripDB objects passed in stay unmanaged after the call.
     */
    public void insertAllDriverTrips(final Context context, final List<DriverTripDB> driverTripDBList, final List<DriverMessagesDB> driverMessagesDBList) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                realm.insert(driverTripDBList);

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // With a null or empty message list the chain ends here and the trips screen is
                // told directly. Otherwise insertAllDriverMessage runs and reports instead, so the
                // screen hears once per successful chain.
                if (driverMessagesDBList != null && !driverMessagesDBList.isEmpty()) {

                    insertAllDriverMessage(context, driverMessagesDBList);

                } else {

                    if (context instanceof DriverMainContext) {

                        ((DriverMainContext) context).getDriverTripsActivity().onGetDriverTripsInsertionSucceeded();

                    }

                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });


    }

    /**
     * Last step of the chain. It inserts the messages in their own transaction and, after the
     * commit, tells the trips screen held by a DriverMainContext that the data is stored.
     */
    public void insertAllDriverMessage(final Context context, final List<DriverMessagesDB> driverMessagesDBList) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                realm.insert(driverMessagesDBList);

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                if (context instanceof DriverMainContext) {

                    ((DriverMainContext) context).getDriverTripsActivity().onGetDriverTripsInsertionSucceeded();

                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });


    }

    /**
     * Appends one student log row asynchronously and notifies nobody. These rows build up until
     * deleteAllStudentLogsAndSpeedLogs clears them, and grabDriverTripStudentsLogDB reads them
     * back.
     */
    public void insertDriverStudentTripsLog(final DriverTripStudentsLogDB driverTripStudentsLogDB) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                realm.insert(driverTripStudentsLogDB);

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });


    }

    /**
     * Copies the current message rows into a new ArrayList. The elements are still managed Realm
     * objects tied to this thread, not detached copies, and an empty table gives an empty list.
     */
    public List<DriverMessagesDB> grabAllDriverMessages() {

        List<DriverMessagesDB> driverMessagesDBList = new ArrayList<>();

        RealmResults<DriverMessagesDB> driverMessagesDBRealmResults = realm.where(DriverMessagesDB.class).findAll();

        if (driverMessagesDBRealmResults != null) {

            driverMessagesDBList.addAll(driverMessagesDBRealmResults);

        }

        return driverMessagesDBList;

    }

    /**
     * Same copying pattern as grabAllDriverMessages, applied to every stored trip.
     */
    public List<DriverTripDB> grabDriverTrips() {

        List<DriverTripDB> driverTripDBList = new ArrayList<>();

        RealmResults<DriverTripDB> driverTripRealmResults = realm.where(DriverTripDB.class).findAll();

        if (driverTripRealmResults != null) {

            driverTripDBList.addAll(driverTripRealmResults);

        }

        return driverTripDBList;

    }

    /**
     * Keeps only trips whose type field equals 1. grabArrivingDriverTrips is identical except that
     * it filters on 2.
     */
    public List<DriverTripDB> grabGoingDriverTrips() {

        List<DriverTripDB> driverTripDBList = new ArrayList<>();

        RealmResults<DriverTripDB> driverTripRealmResults = realm.where(DriverTripDB.class).equalTo("type", 1).findAll();

        if (driverTripRealmResults != null) {

            driverTripDBList.addAll(driverTripRealmResults);

        }

        return driverTripDBList;

    }

    public List<DriverTripDB> grabArrivingDriverTrips() {

        List<DriverTripDB> driverTripDBList = new ArrayList<>();

        RealmResults<DriverTripDB> driverTripRealmResults = realm.where(DriverTripDB.class).equalTo("type", 2).findAll();

        if (driverTripRealmResults != null) {

            driverTripDBList.addAll(driverTripRealmResults);

        }

        return driverTripDBList;

    }

    /**
     * Reads students through the trip's own linked list rather than by tripId, so membership comes
     * from that link. Sorting by studentOrder ascending returns the order saved by
     * updateTripStudentsSorting; for example, orders 2, 0, 1 come back as 0, 1, 2. An unknown trip
     * id gives an empty list.
     */
    public List<DriverTripStudentsDB> grabDriverTripStudents(int tripId) {

        List<DriverTripStudentsDB> driverTripStudentsDBList = new ArrayList<>();

        DriverTripDB driverTripDB = realm.where(DriverTripDB.class).equalTo("id", tripId).findFirst();

        if (driverTripDB != null) {

            RealmResults<DriverTripStudentsDB> driverTripRealmResults = driverTripDB.driverTripStudents
                    .sort("studentOrder", Sort.ASCENDING).where().findAll();

            if (driverTripRealmResults != null) {

                driverTripStudentsDBList.addAll(driverTripRealmResults);

            }

        }

        return driverTripStudentsDBList;

    }

    public List<DriverTripStudentsDB> grabDriverTripStudentsWithHomeLocation(int tripId) {

        List<DriverTripStudentsDB> driverTripStudentsDBList = new ArrayList<>();

        // Unlike grabDriverTripStudents, this queries the student table by its tripId field. It
        // drops any student missing either coordinate, so a student with a latitude but no
        // longitude is left out.
        RealmResults<DriverTripStudentsDB> driverTripRealmResults = realm.where(DriverTripStudentsDB.class).equalTo("tripId", tripId)
                .isNotNull("latitude")
                .isNotNull("longitude")
                .sort("studentOrder", Sort.ASCENDING).findAll();

        if (driverTripRealmResults != null) {

            driverTripStudentsDBList.addAll(driverTripRealmResults);

        }

        return driverTripStudentsDBList;

    }

    /**
     * Returns the same content as grabAllDriverMessages: every message row, wrapped in a new list.
     */
    public List<DriverMessagesDB> grabDriverMessagesDBList() {

        List<DriverMessagesDB> driverMessagesDBList = new ArrayList<>();

        RealmResults<DriverMessagesDB> messagesDBRealmResults = realm.where(DriverMessagesDB.class).findAll();

        if (messagesDBRealmResults != null) {

            driverMessagesDBList.addAll(messagesDBRealmResults);

        }

        return driverMessagesDBList;

    }

    /**
     * The row is matched on both generatedUserKey and tripId, so rows in other trips that share
     * the key are left alone. The success callback hands position and the other arguments back to
     * the students screen so it can update the matching row. The context must be a
     * DriverTripStudentsActivity, since it is cast without a check.
     */
    public void updateDriverTripStudentState(final Context context, final int position, final int tripId, final String generatedUserKey, final boolean checked) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                DriverTripStudentsDB driverTripStudentsDB = realm.where(DriverTripStudentsDB.class)
                        .equalTo("generatedUserKey", generatedUserKey)
                        .equalTo("tripId", tripId).findFirst();

                if (driverTripStudentsDB != null) {

                    driverTripStudentsDB.selected = checked;

                }


            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                ((DriverTripStudentsActivity) context).onUpdateDriverTripStudentStateInDatabaseSucceeded(position, tripId, generatedUserKey, checked);

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Clears selected and isNext on every student row whose tripId matches, leaving absent
     * unchanged. No screen is notified.
     */
    public void resetDriverTripStudentState(final int tripId) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmResults<DriverTripStudentsDB> driverTripRealmResults = realm.where(DriverTripStudentsDB.class).equalTo("tripId", tripId).findAll();

                if (driverTripRealmResults != null) {

                    for (DriverTripStudentsDB driverTripStudentsDB : driverTripRealmResults) {

                        driverTripStudentsDB.selected = false;

                        driverTripStudentsDB.isNext = false;

                    }

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Returns the managed trip row, or null when no trip has that id.
     */
    public DriverTripDB grabDriverTripById(int tripId) {

        return realm.where(DriverTripDB.class).equalTo("id", tripId).findFirst();

    }

    /**
     * Builds one composite id per stored user row, active or not, in query order. With no rows the
     * result is an empty list.
     */
    public List<DriverThreeCompositeId> grabAllUsersIds() {

        List<DriverThreeCompositeId> threeCompositeIds = new ArrayList<>();

        RealmResults<DriverUserDB> realmResults = realm.where(DriverUserDB.class).findAll();

        if (realmResults != null) {

            DriverThreeCompositeId threeCompositeId;

            for (DriverUserDB driverUserDB : realmResults) {

                threeCompositeId = driverUserDB.grabDriverThreeCompositeId();

                threeCompositeIds.add(threeCompositeId);

            }

        }

        return threeCompositeIds;

    }

    /**
     * Walks the user rows the same way as grabAllUsersIds, but asks each row for its removal id
     * form.
     */
    public List<DriverRemoveThreeCompositeId> grabAllUsersRemoveIds() {

        List<DriverRemoveThreeCompositeId> removeThreeCompositeIds = new ArrayList<>();

        RealmResults<DriverUserDB> realmResults = realm.where(DriverUserDB.class).findAll();

        if (realmResults != null) {

            DriverRemoveThreeCompositeId removeThreeCompositeId;

            for (DriverUserDB driverUserDB : realmResults) {

                removeThreeCompositeId = driverUserDB.grabDriverRemoveThreeCompositeId();

                removeThreeCompositeIds.add(removeThreeCompositeId);

            }

        }

        return removeThreeCompositeIds;

    }

    /**
     * Removes every active user, together with all trips, trip students, checked-out student
     * records and messages, in one transaction. Settings, student logs and speed logs are kept.
     * The context must be a DriverMainContext, since the success callback casts it without a
     * check.
     */
    public void deleteActiveUser(final Context context) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<DriverUserDB> realmResults = realm.where(DriverUserDB.class).equalTo("isActive", true).findAll();

                realmResults.deleteAllFromRealm();

                RealmResults<DriverTripStudentsDB> tripStudentsDBRealmResults = realm.where(DriverTripStudentsDB.class).findAll();

                tripStudentsDBRealmResults.deleteAllFromRealm();

                RealmResults<DriverTripDB> tripDBRealmResults = realm.where(DriverTripDB.class).findAll();

                tripDBRealmResults.deleteAllFromRealm();

                RealmResults<DriverCheckedOutStudentsRecordsDB> checkedOutStudentsRecordsDBRealmResults = realm.where(DriverCheckedOutStudentsRecordsDB.class).findAll();

                checkedOutStudentsRecordsDBRealmResults.deleteAllFromRealm();

                RealmResults<DriverMessagesDB> driverMessagesDBRealmResults = realm.where(DriverMessagesDB.class).findAll();

                driverMessagesDBRealmResults.deleteAllFromRealm();

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                ((DriverMainContext) context).getDriverTripsActivity().onRemoveUserSucceeded();

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Deletes every trip student row carrying this generatedUserKey, in all trips, rather than
     * flagging it. Afterwards the student no longer appears in any list returned by
     * grabDriverTripStudents.
     */
    public void setStudentCheckedIn(final Context context, final String generatedUserKey, final String scannerMode) {

        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {

                RealmResults<DriverTripStudentsDB> driverTripStudentsDBRealmResults = realm.where(DriverTripStudentsDB.class)
                        .equalTo("generatedUserKey", generatedUserKey).findAll();

                driverTripStudentsDBRealmResults.deleteAllFromRealm();

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Stores startTime in durationMillisec, the same field that updateTripStartTimeInDatabase
     * writes. An unknown trip id changes nothing.
     */
    public void updateActiveTripStartTime(final int activeTripId, final String startTime) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class).equalTo("id", activeTripId).findFirst();

                if (driverTripDB != null) {

                    driverTripDB.durationMillisec = startTime;

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Sets the given trip's isActive to the argument and clears it on every other trip, all in one
     * transaction, so at most one trip is active afterwards. Example: with trips 3, 5 and 7,
     * calling with 5 and true leaves only trip 5 active. Calling with 5 and false leaves none
     * active.
     */
    public void updateActiveTrip(final Context context, final int activeTripId, final boolean isActive) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB tripDB = realm.where(DriverTripDB.class)
                        .equalTo("id", activeTripId)
                        .findFirst();

                if (tripDB != null) {

                    tripDB.isActive = isActive;

                }

                // notEqualTo excludes the chosen trip, so the loop does not overwrite the value
                // just set above.
                RealmResults<DriverTripDB> realmResults = realm.where(DriverTripDB.class)
                        .notEqualTo("id", activeTripId)
                        .findAll();

                if (realmResults != null) {

                    for (DriverTripDB driverTripDB : realmResults) {

                        driverTripDB.isActive = false;

                    }

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // Reports the trip id back to whichever of the two screens the context is, and
                // ignores any other context. Example: isActive true with trip 5 reports 5, while
                // false reports 0.
                if (context instanceof DriverTripsActivity) {

                    int notStartedTripId = 0;

                    ((DriverTripsActivity) context).onUpdateActiveTripSucceeded(isActive ? activeTripId : notStartedTripId);

                } else if (context instanceof DriverTripStudentsActivity) {

                    int notStartedTripId = 0;

                    ((DriverTripStudentsActivity) context).onUpdateActiveTripSucceeded(isActive ? activeTripId : notStartedTripId);

                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Collects the studentId of each log whose droppedInHomeZone is explicitly false; logs where
     * it is null or true are skipped. A student with two such logs appears twice in the result.
     */
    public List<Integer> grabStudentsDroppedOutsideHomeLocation() {

        List<Integer> integerList = new ArrayList<>();

        List<DriverTripStudentsLogDB> driverTripStudentsLogDBList = grabDriverTripStudentsLogDB();

        for (DriverTripStudentsLogDB driverTripStudentsLogDB : driverTripStudentsLogDBList) {

            // The null check must come first because droppedInHomeZone is a boxed Boolean, and
            // unboxing null for the negation would throw.
            if (driverTripStudentsLogDB.droppedInHomeZone != null
                    && !driverTripStudentsLogDB.droppedInHomeZone) {

                integerList.add(driverTripStudentsLogDB.studentId);

            }

        }

        return integerList;

    }

    /**
     * Copies every stored student log into a list of managed objects.
     * grabStudentsDroppedOutsideHomeLocation builds on this list.
     */
    public List<DriverTripStudentsLogDB> grabDriverTripStudentsLogDB() {

        List<DriverTripStudentsLogDB> driverTripStudentsLogDBList = new ArrayList<>();

        RealmResults<DriverTripStudentsLogDB> driverTripStudentsLogDBRealmResults = realm.where(DriverTripStudentsLogDB.class).findAll();

        if (driverTripStudentsLogDBRealmResults != null) {

            driverTripStudentsLogDBList.addAll(driverTripStudentsLogDBRealmResults);

        }

        return driverTripStudentsLogDBList;

    }

    /**
     * Returns every speed log, both pending and closed, as managed objects in a new list.
     */
    public List<DriverTripSpeedLogsDB> grabDriverTripSpeedLogs() {

        List<DriverTripSpeedLogsDB> driverTripSpeedLogsDBList = new ArrayList<>();

        RealmResults<DriverTripSpeedLogsDB> driverTripSpeedLogsDBRealmResults = realm.where(DriverTripSpeedLogsDB.class).findAll();

        if (driverTripSpeedLogsDBRealmResults != null) {

            driverTripSpeedLogsDBList.addAll(driverTripSpeedLogsDBRealmResults);

        }

        return driverTripSpeedLogsDBList;

    }

    /**
     * Writes the stop time into endTripDurationMillisec, which grabDriverTripStopTimeById reads
     * back. After the commit it tells the students screen; the context must be a
     * DriverTripStudentsActivity, since it is cast without a check.
     */
    public void updateTripEndTimeInDatabase(final Context context, final String durationMillisec, final int tripId) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class).equalTo("id", tripId).findFirst();

                if (driverTripDB != null) {

                    driverTripDB.endTripDurationMillisec = durationMillisec;

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                ((DriverTripStudentsActivity) context).onFirebaseStopActiveTripSucceeded();

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Writes the start time into durationMillisec. After the commit, and only when the context is
     * a DriverTripsActivity, it passes the trip id and the hand-over flag on to that screen.
     */
    public void updateTripStartTimeInDatabase(final Context context, final String durationMillisec, final int tripId, final boolean isHandOverFlow) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class).equalTo("id", tripId).findFirst();

                if (driverTripDB != null) {

                    driverTripDB.durationMillisec = durationMillisec;

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                if (context instanceof DriverTripsActivity) {

                    ((DriverTripsActivity) context).onUpdateDriverDeviceIdSucceeded(tripId, isHandOverFlow);

                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Resets both stored times to empty strings and marks the trip inactive, undoing what the
     * start-time and stop-time writers stored. No screen is notified.
     */
    public void updateTripEndTimeInDatabase(final int tripId) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class)
                        .equalTo("id", tripId)
                        .findFirst();

                if (driverTripDB != null) {

                    driverTripDB.endTripDurationMillisec = "";

                    driverTripDB.durationMillisec = "";

                    driverTripDB.isActive = false;

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Recomputes absent for every student linked to the trip: a key in the list means absent, and
     * any other key means present. Example: students a, b and c with the list [a, c] end with a
     * and c absent and b present. An empty list marks everyone present.
     */
    public void updateAbsenceForStudents(final int tripId, final List<String> generatedUserKeyList) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class)
                        .equalTo("id", tripId)
                        .findFirst();

                if (driverTripDB != null) {

                    for (DriverTripStudentsDB driverTripStudentsDB : driverTripDB.driverTripStudents) {

                        driverTripStudentsDB.absent = generatedUserKeyList.contains(driverTripStudentsDB.generatedUserKey);

                    }

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Reads endTripDurationMillisec as written by updateTripEndTimeInDatabase. An empty string
     * means the single-argument overload has cleared it.
     */
    public String grabDriverTripStopTimeById(int tripId) {

        String endTimeAsMillisec = realm.where(DriverTripDB.class)
                .equalTo("id", tripId)
                .findFirst().endTripDurationMillisec;

        return endTimeAsMillisec;

    }

    /**
     * Replaces the trip's students with the given order in two async steps. The view DTOs are
     * converted first, on the calling thread. The first transaction deletes the old student
     * objects, and its success callback starts insertTripStudentsSorting. Between the two commits
     * the trip has no students, and if the delete fails the new list is never written.
     */
    public void updateTripStudentsSorting(final int tripId, List<DriverTripStudentsViewDto> driverTripStudentsViewDtoList) {

        final List<DriverTripStudentsDB> driverTripStudentsDBList = generateDBDtos(driverTripStudentsViewDtoList);

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class)
                        .equalTo("id", tripId)
                        .findFirst();

                if (driverTripDB != null) {

                    // deleteAllFromRealm on the RealmList removes the student objects themselves,
                    // not only the links, so they also disappear from queries by tripId.
                    driverTripDB.driverTripStudents.deleteAllFromRealm();

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                insertTripStudentsSorting(tripId, driverTripStudentsDBList);

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Adding the unmanaged objects to the managed RealmList inside a transaction stores them in
     * Realm as new rows linked to the trip. An unknown trip id writes nothing.
     */
    private void insertTripStudentsSorting(final int tripId, final List<DriverTripStudentsDB> driverTripStudentsDBList) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                DriverTripDB driverTripDB = realm.where(DriverTripDB.class)
                        .equalTo("id", tripId)
                        .findFirst();

                if (driverTripDB != null) {

                    driverTripDB.driverTripStudents.addAll(driverTripStudentsDBList);

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {


            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Builds unmanaged student objects field by field. Each view DTO's position becomes
     * studentOrder, which grabDriverTripStudents sorts on; for example, a DTO at position 3 is
     * stored with studentOrder 3.
     */
    private List<DriverTripStudentsDB> generateDBDtos(List<DriverTripStudentsViewDto> driverTripStudentsViewDtoList) {

        List<DriverTripStudentsDB> driverTripStudentsDBDtos = new ArrayList<>();

        DriverTripStudentsDB nextDriverTripStudentsDB;

        for (DriverTripStudentsViewDto nextDriverTripStudentsViewDto : driverTripStudentsViewDtoList) {

            nextDriverTripStudentsDB = new DriverTripStudentsDB();

            nextDriverTripStudentsDB.generatedUserKey = nextDriverTripStudentsViewDto.generatedUserKey;

            nextDriverTripStudentsDB.imageURL = nextDriverTripStudentsViewDto.imageURL;

            nextDriverTripStudentsDB.fullName = nextDriverTripStudentsViewDto.fullName;

            nextDriverTripStudentsDB.tripId = nextDriverTripStudentsViewDto.tripId;

            nextDriverTripStudentsDB.id1 = nextDriverTripStudentsViewDto.id1;

            nextDriverTripStudentsDB.id2 = nextDriverTripStudentsViewDto.id2;

            nextDriverTripStudentsDB.sessionId = nextDriverTripStudentsViewDto.sessionId;

            nextDriverTripStudentsDB.absent = nextDriverTripStudentsViewDto.absent;

            nextDriverTripStudentsDB.selected = nextDriverTripStudentsViewDto.selected;

            nextDriverTripStudentsDB.isNext = nextDriverTripStudentsViewDto.isNext;

            nextDriverTripStudentsDB.latitude = nextDriverTripStudentsViewDto.latitude;

            nextDriverTripStudentsDB.longitude = nextDriverTripStudentsViewDto.longitude;

            nextDriverTripStudentsDB.locationDescription = nextDriverTripStudentsViewDto.locationDescription;

            nextDriverTripStudentsDB.studentOrder = nextDriverTripStudentsViewDto.position;

            driverTripStudentsDBDtos.add(nextDriverTripStudentsDB);

        }

        return driverTripStudentsDBDtos;

    }

    /**
     * Returns true while any speed log is still pending, meaning it was opened by
     * insertSpeedLimitExceedDuration and not yet closed by a zero-speed update.
     */
    public boolean getIfSpeedTripDurationExceeded() {

        boolean tripDurationExceeded = false;

        DriverTripSpeedLogsDB pendingDriverTripSpeedLogsDB = realm.where(DriverTripSpeedLogsDB.class).equalTo("isPending", true).findFirst();

        if (pendingDriverTripSpeedLogsDB != null) {

            tripDurationExceeded = true;

        }

        return tripDurationExceeded;

    }

    /**
     * Extends the first pending speed log synchronously; with no pending log nothing happens. The
     * end time is always overwritten, while maxSpeed can only rise.
     */
    public void updateSpeedLimitExceedDuration(float currentSpeed, String speedLimitExceededDurationTimeInMillisec) {

        DriverTripSpeedLogsDB pendingDriverTripSpeedLogsDB = realm.where(DriverTripSpeedLogsDB.class).equalTo("isPending", true).findFirst();

        if (pendingDriverTripSpeedLogsDB != null) {

            // The transaction opens only after a pending log has been found, so a missing log
            // never leaves a transaction open.
            realm.beginTransaction();

            pendingDriverTripSpeedLogsDB.speedLimitExceededDurationMillisec = speedLimitExceededDurationTimeInMillisec;

            // Speed is truncated to int before the comparison. Example: with maxSpeed 60, a speed
            // of 63.8 stores 63, while 60.9 truncates to 60, is not greater, and leaves 60. A
            // positive speed never closes the log, and a negative speed changes only the time.
            if (currentSpeed > 0 && ((int) currentSpeed) > pendingDriverTripSpeedLogsDB.maxSpeed) {

                pendingDriverTripSpeedLogsDB.maxSpeed = (int) currentSpeed;


            } else if (currentSpeed == 0) {

                // speed dropped to zero: close the pending log
                pendingDriverTripSpeedLogsDB.isPending = false;

            }

            realm.commitTransaction();

        }

    }

    /**
     * Opens a new pending speed log in a synchronous transaction. It records the limit and the
     * current speed truncated to int (60.9 becomes 60) and stores the from and to times as given.
     * Any earlier pending log stays open, and updateSpeedLimitExceedDuration changes only the
     * first pending log its query returns.
     */
    public void insertSpeedLimitExceedDuration(float currentSpeed
            , float speedLimit
            , String speedLimitExceededDurationTimeInMillisec
            , String speedLimitExceededToDurationTimeInMillisec) {

        realm.beginTransaction();

        DriverTripSpeedLogsDB pendingDriverTripSpeedLogsDB = realm.createObject(DriverTripSpeedLogsDB.class);

        pendingDriverTripSpeedLogsDB.speedLimit = (int) speedLimit;

        pendingDriverTripSpeedLogsDB.isPending = true;

        pendingDriverTripSpeedLogsDB.speedLimitExceededFromDurationMillisec = speedLimitExceededDurationTimeInMillisec;

        pendingDriverTripSpeedLogsDB.speedLimitExceededDurationMillisec = speedLimitExceededToDurationTimeInMillisec;

        pendingDriverTripSpeedLogsDB.maxSpeed = (int) currentSpeed;

        realm.commitTransaction();

    }

    /**
     * Creates a pending speed log with exactly the same fields and values as
     * insertSpeedLimitExceedDuration. The row goes to the speed log table, not the student log
     * table.
     */
    public void insertStudentLogRecord(float currentSpeed
            , float speedLimit
            , String speedLimitExceededDurationTimeInMillisec
            , String speedLimitExceededToDurationTimeInMillisec) {

        realm.beginTransaction();

        DriverTripSpeedLogsDB pendingDriverTripSpeedLogsDB = realm.createObject(DriverTripSpeedLogsDB.class);

        pendingDriverTripSpeedLogsDB.speedLimit = (int) speedLimit;

        pendingDriverTripSpeedLogsDB.isPending = true;

        pendingDriverTripSpeedLogsDB.speedLimitExceededFromDurationMillisec = speedLimitExceededDurationTimeInMillisec;

        pendingDriverTripSpeedLogsDB.speedLimitExceededDurationMillisec = speedLimitExceededToDurationTimeInMillisec;

        pendingDriverTripSpeedLogsDB.maxSpeed = (int) currentSpeed;

        realm.commitTransaction();

    }

    /**
     * Clears student logs and speed logs together in one async transaction, pending speed logs
     * included, so getIfSpeedTripDurationExceeded returns false after the commit.
     */
    public void deleteAllStudentLogsAndSpeedLogs() {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<DriverTripStudentsLogDB> driverTripStudentsLogDBRealmResults = realm.where(DriverTripStudentsLogDB.class).findAll();

                driverTripStudentsLogDBRealmResults.deleteAllFromRealm();

                RealmResults<DriverTripSpeedLogsDB> driverTripSpeedLogsDBRealmResults = realm.where(DriverTripSpeedLogsDB.class).findAll();

                driverTripSpeedLogsDBRealmResults.deleteAllFromRealm();

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {


            }
        });

    }

    /**
     * Copies the version fields and the three language variants of the force and recommended
     * update messages into the first settings row, in one synchronous transaction. With no
     * settings row nothing is written.
     */
    public void updateUpgradeFieldsInAppSettings(ESchoolAppDto eSchoolApp) {

        DriverAppSettings driverAppSettings = realm.where(DriverAppSettings.class).findFirst();

        if (driverAppSettings != null) {

            realm.beginTransaction();

            driverAppSettings.appVersion = eSchoolApp.appVersion;

            driverAppSettings.forceUpdateVersion = eSchoolApp.forceUpdateVersion;

            driverAppSettings.forceUpdateMessageAr = eSchoolApp.forceUpdateMessage.getAr();

            driverAppSettings.forceUpdateMessageEn = eSchoolApp.forceUpdateMessage.getEn();

            driverAppSettings.forceUpdateMessageFr = eSchoolApp.forceUpdateMessage.getFr();

            driverAppSettings.recommendedUpdateMessageAr = eSchoolApp.recommendedUpdateMessage.getAr();

            driverAppSettings.recommendedUpdateMessageEn = eSchoolApp.recommendedUpdateMessage.getEn();

            driverAppSettings.recommendedUpdateMessageFr = eSchoolApp.recommendedUpdateMessage.getFr();

            realm.commitTransaction();

        }

    }

}
