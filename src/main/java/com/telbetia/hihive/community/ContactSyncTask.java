/*
 * Compares the device address book with a JSON array of contacts already known to the server, and
 * returns only the entries that differ. The server list is the task's only parameter.
 * doInBackground parses it with Gson, walks each device contact that has a phone number, and
 * queries that contact's numbers while leaving out the caller's own number. It builds at most one
 * Contact per device contact. onPostExecute runs on the main thread, serialises the collected list
 * to JSON and emits it to JavaScript as the onReceivedContactResponse event.
 */
package com.telbetia.hihive.community;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbetia.hihive.community.beans.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

public class ContactSyncTask extends AsyncTask<String, Void, ArrayList<Contact>> {
    /**
     * Phone rows whose stored number equals this string exactly are left out of every phone query.
     * It is passed as a query argument, not joined into the selection text.
     */
    private String ownMsisdn;
    private final ReactApplicationContext reactContext;

    public ContactSyncTask(ReactApplicationContext reactContext, String ownMsisdn) {
        this.reactContext = reactContext;
        this.ownMsisdn = ownMsisdn;
    }

    @Override
    protected ArrayList<Contact> doInBackground(String... params) {
        ArrayList<Contact> mobileContactList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // params[0] must be a JSON array of Contact objects. A payload that cannot be parsed
            // throws into the catch below, so the task still returns an empty list.
            Contact[] contacts = gson.fromJson(params[0], Contact[].class);
            List<Contact> hiveContacts = new ArrayList<>(Arrays.asList(contacts));

            System.out.println("contacts >>" + contacts.length);

            ContentResolver cr = reactContext.getContentResolver();
            Uri contacts_uri = ContactsContract.Contacts.CONTENT_URI;
            Uri phone_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            Cursor cur = cr.query(contacts_uri, null, null, null, null);

            // The null checks cover a provider that returns no cursor. With zero rows the loop is
            // skipped and an empty list is emitted.
            if ((cur != null ? cur.getCount() : 0) > 0) {

                System.out.println("contact count >>" + (cur != null ? cur.getCount() : 0));

                while (cur != null && cur.moveToNext()) {

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // A contact with no phone number is skipped before any per-contact phone query
                    // is made.
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                        Contact contact = new Contact();

                        // For example, if contact 42 has numbers A and B and B equals ownMsisdn,
                        // only A is returned.
                        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                " = ? AND " +
                                ContactsContract.CommonDataKinds.Phone.NUMBER +
                                " != ?";

                        String[] arguments = new String[]{id, ownMsisdn};

                        Cursor pCur = cr.query(phone_uri, null, selection, arguments, null);
                        // The array is sized to the phone row count so that arrayCount can index
                        // it. Slots stay null for rows that are skipped or that already match the
                        // server.
                        String[] msisdn_array = new String[pCur.getCount()];
                        System.out.println("mobile phone count >>" + pCur.getCount());

                        // isSynced turns true once any number of this contact needs reporting.
                        // Only then is the contact added to the result.
                        boolean isSynced = false;
                        int arrayCount = 0;
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            if (phoneNo != null && name != null) {
                                // Keeps digits only, so "+94 (77) 123-4567" becomes "94771234567"
                                // and matches server numbers whatever the formatting.
                                String mobileMsisdn = phoneNo.trim().replaceAll("[^\\d]", "");
                                if (mobileMsisdn.length() > 0 && name.length() > 0) {
                                    System.out.println("mobile contact phoneNo, name >> " + mobileMsisdn + " | " + name);
                                    // Only the comparison uses the name with each &#34; replaced
                                    // by a double quote. The name stored on the result is left
                                    // unchanged.
                                    String mobileName = name.replaceAll("&#34;", "\"");

                                    // A number already on the server under the same name needs no
                                    // change, so this row adds nothing.
                                    Contact syncedBothMsisdnAndName = hiveContacts.stream()
                                            .filter(contactObj -> mobileMsisdn.equals(contactObj.getMsisdn()) && mobileName.equals(contactObj.getName()))
                                            .findAny()
                                            .orElse(null);

                                    if (syncedBothMsisdnAndName != null) {
                                        //Do nothing if contact mobile number is exists with same name in server
                                    } else {
                                        // The same Contact object is reused for every differing
                                        // number of this device contact. After the loop, msisdn
                                        // holds the last differing number.
                                        isSynced = true;
                                        contact.setMsisdn(mobileMsisdn);
                                        contact.setName(name);
                                        contact.setImageString("");

                                        // When there is more than one phone row, each differing
                                        // number is also stored at its row position.
                                        if (pCur.getCount() > 1) {
                                            msisdn_array[arrayCount] = mobileMsisdn;
                                        }

                                        // The number is known to the server under another name:
                                        // the server's jid and image are kept and the entry is
                                        // marked SYNC.
                                        Contact syncedMsisdn = hiveContacts.stream()
                                                .filter(contactObj -> mobileMsisdn.equals(contactObj.getMsisdn()))
                                                .findAny()
                                                .orElse(null);

                                        if (syncedMsisdn != null) {
                                            contact.setImageString(syncedMsisdn.getImageString());
                                            contact.setJid(syncedMsisdn.getJid());
                                            contact.setStatus(SyncStatus.SYNC.getValue());
                                        } else {
                                            // The number is unknown, so there is no jid yet. The
                                            // guard keeps SYNC if an earlier number of this
                                            // contact matched. For example, number X found on the
                                            // server followed by a new number Y leaves the status
                                            // at SYNC; otherwise it is ADDED.
                                            contact.setJid("");
                                            if (contact.getStatus() != SyncStatus.SYNC.getValue()) {
                                                contact.setStatus(SyncStatus.ADDED.getValue());
                                            }
                                        }
                                    }
                                }
                            }
                            // Incremented for every phone row, whether skipped or not, so array
                            // slots line up with cursor positions.
                            arrayCount++;
                        }

                        if (isSynced) {
                            if (pCur.getCount() > 1) {
                                // Contacts with a single number never get msisdnArr and rely on
                                // msisdn alone.
                                contact.setMsisdnArr(msisdn_array);
                            }
                            mobileContactList.add(contact);
                        }

                        pCur.close();
                    }
                }
            }

            if (cur != null) {
                cur.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Returns whatever was collected before any exception, possibly an empty list, so
        // onPostExecute always receives a non-null list.
        return mobileContactList;
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> syncedContacts) {
        System.out.println("ContactSync onPostExecute >>" + syncedContacts.size());
        Gson gson = new Gson();
        // The list goes to JavaScript as one JSON string rather than as bridge maps.
        String response_string = gson.toJson(syncedContacts);

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onReceivedContactResponse", response_string);
    }
}
