/*
 * Stores and reads an instant-messaging client's local SQLite data in three tables. LastMessage
 * holds one summary row per conversation partner, User holds profile rows keyed by Account, and
 * Message holds individual messages keyed by an autoincrement SequenceID and filtered by Account.
 * The constructor creates the tables while holding ImDataBaseLock.LOCK. After that, writers turn
 * entity objects into ContentValues and pass them to the inherited insertData, updateData and
 * deleteTableData helpers, while readers run raw queries on the inherited m_db and copy each
 * cursor row into a new entity. Every reader catches any exception, logs its message, carries on
 * with what it has and closes the cursor in finally; every list of messages comes back in
 * ascending ChatID order.
 */
package com.midero.imessageutility.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.midero.imessageutility.database.cores.ImBaseDBHelper;
import com.midero.imessageutility.database.cores.ImDataBaseLock;
import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

/**
 * m_db, which every query here uses, comes from ImBaseDBHelper. createTable calls initDB before
 * any table work, and the constructor runs createTable, so every query on a constructed instance
 * comes after that setup.
 */
public class ImDBHelper extends ImBaseDBHelper {

  /**
   * Java runs super(context) before anything else here; table creation then runs while holding
   * ImDataBaseLock.LOCK, so it is serialized with any other code that synchronizes on that same
   * object.
   */
  public ImDBHelper(Context context) {
    super(context);
    synchronized (ImDataBaseLock.LOCK) {
      createTable();
    }
  }

  /**
   * initDB runs before the three create statements, which go through the inherited
   * createTable(String) overload. Each statement uses "create table if not exists", so calling
   * this again leaves existing tables and their rows untouched, and a changed column list here
   * does not alter a table that already exists. The Boolean and datetime column types get NUMERIC
   * affinity in SQLite, so IsMySpeaking and IsRead are stored as numbers and read back with
   * getInt.
   */
  public void createTable() {
    ImLogUtil.log( "ImDBHelper initDB" );
    initDB();

    ImLogUtil.log( "ImDBHelper createTable" );

    // 最新對話 Table
    createTable( "create table if not exists LastMessage" +
        "(SayPhone text primary key, SayNickname text , ProfileVer integer , " +
        "Block integer , UnreadCount text , LatestChatId text , LatestContentType text , " +
        "LatestMsg text , SendTime datetime , GroupType text , GmemberCount text , " +
        "GoodCount integer , ResponseCount integer , " +
        "Title text )" );

    // 使用者資料 Table
    createTable( "create table if not exists User" +
        "(Account text primary key, ProfileVer integer , Nickname text , " +
        "IconUrlEx text , ImgBase64 text , " +
        "ImgVersion integer , BlockType integer , IsDelete integer , " +
        "StateEx integer , Emotion text , CellPhone text )" );

    // 會話訊息 Table
    createTable( "create table if not exists Message" +
        "(SequenceID integer primary key autoincrement, Account text , SayPhone text , ChatID integer , MessageID integer , " +
        "Content text, ContentType integer , DataTime datetime , " +
        "FunBody text, Funkey text, ExtraMsg text, ExtraLinks text, " +
        "SendStatus integer, IsMySpeaking Boolean, IsRead Boolean, SendImageTemp text )" );
  }

  /**
   * Calls deleteTableData once for each of the three tables that createTable declares, in the
   * order User, LastMessage, Message.
   */
  public void deleteAllTable(){
    ImLogUtil.log( "ImDBHelper deleteAllTable" );
    deleteTableData( "User" );
    deleteTableData( "LastMessage" );
    deleteTableData( "Message" );
  }

  /**
   * Treats the list as a full snapshot of conversations. A null or empty list returns before
   * anything is touched, so the existing LastMessage rows survive. A non-empty list clears
   * LastMessage and then inserts one row per entry. All ContentValues are built before the delete,
   * so the table is emptied only once the new rows are ready.
   */
  public void insertNewMsgBuddyList( ArrayList<ImNewMsgBuddyEntity> buddylist ) {
    if ( buddylist == null || buddylist.size() == 0 ) {
      return;
    }
    ArrayList<ContentValues> values = new ArrayList<>();
    for ( ImNewMsgBuddyEntity u: buddylist ) {
      ContentValues value = new ContentValues();
      value.put( "SayPhone", u.SayPhone );
      value.put( "SayNickname", u.SayNickname );
      value.put( "ProfileVer", u.ProfileVer );
      value.put( "Block", u.Block );
      value.put( "UnreadCount", u.UnreadCount );
      value.put( "LatestChatId", u.LatestChatId );
      value.put( "LatestContentType", u.LatestContentType );
      value.put( "LatestMsg", u.LatestMsg );
      value.put( "SendTime", u.SendTime );
      value.put( "GroupType", u.GroupType );
      value.put( "GmemberCount", u.GmemberCount );
      value.put( "GoodCount", u.GoodCount );
      value.put( "ResponseCount", u.ResponseCount );
      value.put( "Title", u.Title );
      values.add( value );
    }
    // Because the table is cleared before the insert, any partner missing from buddylist
    // disappears from LastMessage. SayPhone is the primary key, so two entries with the same
    // SayPhone would collide within the one insertData call.
    deleteTableData( "LastMessage" );
    insertData( "LastMessage", values );
  }

  /**
   * Returns up to limit conversation rows, highest LatestChatId first. Only nine columns are
   * copied back, so GroupType, GmemberCount, GoodCount, ResponseCount and Title keep the entity's
   * defaults. A limit of 0 gives an empty list, and a negative limit makes SQLite return every
   * row.
   */
  public ArrayList<ImNewMsgBuddyEntity> getLastMessageList( int limit ) {
    ArrayList<ImNewMsgBuddyEntity> returnArls = new ArrayList<>();
    Cursor cursor = null;
    try {
      // LatestChatId is a text column, so sorting it directly would compare strings and put "9"
      // above "10" in DESC order. The CAST to unsigned, a type name with no affinity keyword,
      // gives NUMERIC affinity, so "10" sorts above "9".
      String preSC = "SELECT * FROM LastMessage" +
          " ORDER BY CAST(LatestChatId AS unsigned) DESC" +
          " LIMIT ?";
      // LIMIT is bound as the string form of limit, such as "20"; SQLite converts that text to the
      // integer 20 for the LIMIT clause.
      String todat = String.valueOf( limit );

      cursor = m_db.rawQuery( preSC, new String[]{ todat } );
      // The row count is read once up front. Each pass copies the current row and then advances,
      // so the final moveToNext only steps past the last row.
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImNewMsgBuddyEntity cell = new ImNewMsgBuddyEntity();
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.SayNickname = cursor.getString( cursor.getColumnIndex( "SayNickname" ) );
          // LatestChatId and UnreadCount are stored as text but read with getInt, which relies on
          // SQLite's text-to-integer conversion; text that does not start with a number reads as
          // 0.
          cell.LatestChatId = cursor.getInt( cursor.getColumnIndex( "LatestChatId" ) );
          cell.SendTime = cursor.getString( cursor.getColumnIndex( "SendTime" ) );
          cell.LatestMsg = cursor.getString( cursor.getColumnIndex( "LatestMsg" ) );
          cell.UnreadCount = cursor.getInt( cursor.getColumnIndex( "UnreadCount" ) );
          cell.LatestContentType = cursor.getInt( cursor.getColumnIndex( "LatestContentType" ) );
          cell.Block = cursor.getInt( cursor.getColumnIndex( "Block" ) );
          cell.ProfileVer = cursor.getInt( cursor.getColumnIndex( "ProfileVer" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return returnArls;
  }

  /**
   * Runs the same query and column mapping as getLastMessageList without the LIMIT, so every
   * LastMessage row comes back in the same numeric LatestChatId order. The two copy loops have to
   * be kept in step when a column is added.
   */
  public ArrayList<ImNewMsgBuddyEntity> getAllLastMessageList() {
    ArrayList<ImNewMsgBuddyEntity> returnArls = new ArrayList<>();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM LastMessage" +
          " ORDER BY CAST(LatestChatId AS unsigned) DESC";
      cursor = m_db.rawQuery( preSC, null );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImNewMsgBuddyEntity cell = new ImNewMsgBuddyEntity();
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.SayNickname = cursor.getString( cursor.getColumnIndex( "SayNickname" ) );
          cell.LatestChatId = cursor.getInt( cursor.getColumnIndex( "LatestChatId" ) );
          cell.SendTime = cursor.getString( cursor.getColumnIndex( "SendTime" ) );
          cell.LatestMsg = cursor.getString( cursor.getColumnIndex( "LatestMsg" ) );
          cell.UnreadCount = cursor.getInt( cursor.getColumnIndex( "UnreadCount" ) );
          cell.LatestContentType = cursor.getInt( cursor.getColumnIndex( "LatestContentType" ) );
          cell.Block = cursor.getInt( cursor.getColumnIndex( "Block" ) );
          cell.ProfileVer = cursor.getInt( cursor.getColumnIndex( "ProfileVer" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return returnArls;
  }

  /**
   * Writes one User row per entity through insertData in a single call, and a null or empty list
   * writes nothing. Account is the table's primary key, so each entity's Account identifies its
   * row.
   */
  public void updateUserInfo( ArrayList<ImUsersInfoEntity> infos ) {
    if ( infos == null || infos.size() == 0 ) {
      return;
    }
    ArrayList<ContentValues> values = new ArrayList<>();
    for ( ImUsersInfoEntity u: infos ) {
      ContentValues value = new ContentValues();
      value.put( "Account", u.Account );
      value.put( "ProfileVer", u.ProfileVer );
      value.put( "Nickname", u.Nickname );
      value.put( "IconUrlEx", u.IconUrlEx );
      value.put( "ImgBase64", u.ImgBase64 );
      value.put( "ImgVersion", u.ImgVersion );
      value.put( "BlockType", u.BlockType );
      value.put( "IsDelete", u.IsDelete );
      value.put( "StateEx", u.StateEx );
      value.put( "Emotion", u.Emotion );
      value.put( "CellPhone", u.CellPhone );
      values.add( value );
    }
    insertData( "User", values );
  }

  /**
   * Reads every User row. There is no ORDER BY, so the rows come in whatever order SQLite returns
   * them. IconUrlEx, ImgVersion and StateEx are written by updateUserInfo but not read back here,
   * so those fields keep the entity's defaults.
   */
  public ArrayList<ImUsersInfoEntity> getUserInfoList( ) {
    ArrayList<ImUsersInfoEntity> returnArls = new ArrayList<>();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM User";


      cursor = m_db.rawQuery( preSC, null );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImUsersInfoEntity cell = new ImUsersInfoEntity();
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.Nickname = cursor.getString( cursor.getColumnIndex( "Nickname" ) );
          cell.ImgBase64 = cursor.getString( cursor.getColumnIndex( "ImgBase64" ) );
          cell.ProfileVer = cursor.getInt( cursor.getColumnIndex( "ProfileVer" ) );
          cell.BlockType = cursor.getInt( cursor.getColumnIndex( "BlockType" ) );
          cell.IsDelete = cursor.getInt( cursor.getColumnIndex( "IsDelete" ) );
          cell.Emotion = cursor.getString( cursor.getColumnIndex( "Emotion" ) );
          cell.CellPhone = cursor.getString( cursor.getColumnIndex( "CellPhone" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return returnArls;
  }

  /**
   * Never returns null. With no matching row, or after an exception, the caller gets a new entity
   * whose fields keep their defaults, so a missing row shows only through those field values.
   * Account is the primary key, so at most one row can match.
   */
  public ImUsersInfoEntity getUserInfoByAccount( String account ) {
    ImUsersInfoEntity info = new ImUsersInfoEntity();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM User WHERE Account = ? ";

      cursor = m_db.rawQuery( preSC, new String[]{ account } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        info.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
        info.Nickname = cursor.getString( cursor.getColumnIndex( "Nickname" ) );
        info.ImgBase64 = cursor.getString( cursor.getColumnIndex( "ImgBase64" ) );
        info.ProfileVer = cursor.getInt( cursor.getColumnIndex( "ProfileVer" ) );
        info.BlockType = cursor.getInt( cursor.getColumnIndex( "BlockType" ) );
        info.IsDelete = cursor.getInt( cursor.getColumnIndex( "IsDelete" ) );
        info.Emotion = cursor.getString( cursor.getColumnIndex( "Emotion" ) );
        info.CellPhone = cursor.getString( cursor.getColumnIndex( "CellPhone" ) );
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return info;
  }

  /**
   * Compares the caller's ProfileVer with the stored one. When the caller's version is higher, it
   * returns an entity carrying the account and the local version; otherwise it returns null.
   * Example: stored 3 with argument 5 gives an entity with ProfileVer 3, and stored 3 with
   * argument 3 gives null.
   */
  public ImUsersInfoEntity checkUserProfileVersion( String account, int ProfileVer ) {
    ImUsersInfoEntity info = new ImUsersInfoEntity();
    Cursor cursor = null;
    int localProfileVer = -1;
    try {
      String preSC = "SELECT * FROM User WHERE Account = ? ";

      cursor = m_db.rawQuery( preSC, new String[]{ account } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        // A new cursor sits before the first row, so moveToNext lands on the first and only
        // matching row, just as moveToFirst would.
        cursor.moveToNext();
        localProfileVer = cursor.getInt( cursor.getColumnIndex( "ProfileVer" ) );
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }

    // localProfileVer stays at -1 when no row exists or the query throws, so any argument of 0 or
    // more counts as newer. Example: an unknown account with argument 0 gets an entity with
    // ProfileVer -1.
    if ( ProfileVer > localProfileVer ) {
      info.Account = account;
      info.ProfileVer = localProfileVer;
      return info;
    }
    return null;
  }

  /**
   * Sets BlockType for one account through updateData, using a WHERE clause built as literal text.
   * sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so a'b
   * becomes 'a''b'. String.valueOf turns a null account into the text null, which is then matched
   * against the account 'null'.
   */
  public void updateBlockType( String userAcc, int blockType ) {
    ContentValues cv = new ContentValues();
    cv.put( "BlockType", blockType );
    updateData( "User", cv, "Account = " + DatabaseUtils.sqlEscapeString( String.valueOf( userAcc ) ) );
  }

  /**
   * Builds one row without SequenceID, so the autoincrement column assigns it, and returns
   * insertData's result. A null message returns -1 without touching the database. The Account
   * column comes from the account argument, not from m.Account.
   */
  public long insertMessage( String account, ImMsgEntity m ) {
    if ( m == null ){
      return -1;
    }
    ArrayList<ContentValues> values = new ArrayList<>();
    ContentValues value = new ContentValues();

    value.put( "Account", account );
    value.put( "ChatID", m.ChatID );
    value.put( "MessageID", m.MessageID );
    value.put( "Content", m.Content );
    value.put( "ContentType", m.ContentType );
    value.put( "DataTime", m.DataTime );
    value.put( "SayPhone", m.SayPhone );
    value.put( "FunBody", m.FunBody );
    value.put( "Funkey", m.Funkey );
    value.put( "ExtraMsg", m.ExtraMsg );
    value.put( "ExtraLinks", m.ExtraLinks );
    value.put( "SendStatus", m.SendStatus );
    // The entity field IsMySpeaker maps to the column IsMySpeaking. Every writer and reader in
    // this class uses that same pairing.
    value.put( "IsMySpeaking", m.IsMySpeaker );
    value.put( "IsRead", m.IsRead );
    value.put( "SendImageTemp", m.SendImageTemp );

    values.add( value );

    return insertData( "Message", values );
  }

  /**
   * Uses the same column mapping as insertMessage for each entry and passes all rows to insertData
   * in one call. A null or empty list returns -1.
   */
  public long insertMessageList( String account, ArrayList<ImMsgEntity> mlist ) {
    if ( mlist == null || mlist.size() == 0 ) {
      return -1;
    }
    ArrayList<ContentValues> values = new ArrayList<>();
    for ( ImMsgEntity m: mlist ) {
      ContentValues value = new ContentValues();

      value.put( "Account", account );
      value.put( "ChatID", m.ChatID );
      value.put( "MessageID", m.MessageID );
      value.put( "Content", m.Content );
      value.put( "ContentType", m.ContentType );
      value.put( "DataTime", m.DataTime );
      value.put( "SayPhone", m.SayPhone );
      value.put( "FunBody", m.FunBody );
      value.put( "Funkey", m.Funkey );
      value.put( "ExtraMsg", m.ExtraMsg );
      value.put( "ExtraLinks", m.ExtraLinks );
      value.put( "SendStatus", m.SendStatus );
      value.put( "IsMySpeaking", m.IsMySpeaker );
      value.put( "IsRead", m.IsRead );
      value.put( "SendImageTemp", m.SendImageTemp );

      values.add( value );

    }
    return insertData( "Message", values );

  }

  /**
   * Differs from insertMessageList only in also writing SequenceID from m.SeqID, so each row
   * carries the primary key of an already stored message. It still goes through insertData and
   * discards the result, so the caller gets no outcome back.
   */
  public void updateMessageList( String account, ArrayList<ImMsgEntity> mlist ) {
    if ( mlist == null || mlist.size() == 0 ) {
      return;
    }
    ArrayList<ContentValues> values = new ArrayList<>();
    for ( ImMsgEntity m: mlist ) {
      ContentValues value = new ContentValues();

      value.put( "Account", account );
      value.put( "SequenceID", m.SeqID );
      value.put( "ChatID", m.ChatID );
      value.put( "MessageID", m.MessageID );
      value.put( "Content", m.Content );
      value.put( "ContentType", m.ContentType );
      value.put( "DataTime", m.DataTime );
      value.put( "SayPhone", m.SayPhone );
      value.put( "FunBody", m.FunBody );
      value.put( "Funkey", m.Funkey );
      value.put( "ExtraMsg", m.ExtraMsg );
      value.put( "ExtraLinks", m.ExtraLinks );
      value.put( "SendStatus", m.SendStatus );
      value.put( "IsMySpeaking", m.IsMySpeaker );
      value.put( "IsRead", m.IsRead );
      value.put( "SendImageTemp", m.SendImageTemp );

      values.add( value );
    }
    insertData( "Message", values );

  }

  /**
   * Returns the latest amount messages of an account in ascending ChatID order. The query takes
   * the highest ChatIDs first, and add(0, cell) reverses them. Example: ChatIDs 1..10 with amount
   * 3 read 10, 9, 8 and return [8, 9, 10].
   */
  public ArrayList<ImMsgEntity> getMessageList( String account, int amount ) {
    ArrayList<ImMsgEntity> returnArls = new ArrayList<>();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM Message WHERE Account = ? " +
          "ORDER BY ChatID DESC LIMIT ? ";
      String toDat = String.valueOf( amount );

      cursor = m_db.rawQuery( preSC, new String[]{ account, toDat } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImMsgEntity cell = new ImMsgEntity();
          cell.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
          cell.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
          cell.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
          cell.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
          cell.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
          cell.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
          cell.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
          cell.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
          cell.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
          cell.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
          cell.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
          cell.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
          returnArls.add( 0, cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  returnArls;
  }

  /**
   * Returns every message of the account that has the given ContentType and SendStatus 2,
   * ascending by ChatID, with no limit.
   */
  public ArrayList<ImMsgEntity> getMessageListByContentType( String account, int contentType ) {
    ArrayList<ImMsgEntity> returnArls = new ArrayList<>();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM Message WHERE Account = ? AND ContentType = ? AND SendStatus = ? " +
          "ORDER BY ChatID";

      // ContentType and the status are bound as text such as "2". Both columns have INTEGER
      // affinity, so SQLite converts the text before comparing, and a stored 2 matches.
      cursor = m_db.rawQuery( preSC, new String[]{ account, String.valueOf( contentType ), String.valueOf( 2 ) } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImMsgEntity cell = new ImMsgEntity();
          cell.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
          cell.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
          cell.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
          cell.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
          cell.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
          cell.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
          cell.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
          cell.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
          cell.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
          cell.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
          cell.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
          cell.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  returnArls;
  }

  /**
   * Works like getMessageListByContentType without the ContentType filter, returning every
   * SendStatus 2 message of the account ascending by ChatID.
   */
  public ArrayList<ImMsgEntity> getAllMessageList( String account ) {
    ArrayList<ImMsgEntity> returnArls = new ArrayList<>();

    String preSC = "SELECT * FROM Message WHERE Account = ? AND SendStatus = ? " +
        "ORDER BY ChatID";
    Cursor cursor = null;
    try {
      cursor = m_db.rawQuery( preSC, new String[]{ account, String.valueOf( 2 ) } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImMsgEntity cell = new ImMsgEntity();
          cell.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
          cell.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
          cell.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
          cell.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
          cell.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
          cell.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
          cell.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
          cell.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
          cell.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
          cell.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
          cell.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
          cell.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  returnArls;
  }

  // 透過chatid取指定訊息
  public ImMsgEntity getMessageByChatId( String account, int chatId ) {
    // Starts as null and is created only when a row matches, so unlike getMessageBySeqId a miss or
    // an error returns null. ChatID is not a key, so if several rows of the account share it, only
    // the first row the cursor yields is returned.
    ImMsgEntity m = null;
    Cursor cursor = null;
    try {

      // 透過account找到Messages再透過掛上的chatId找到資料
      String preSC = "SELECT * FROM Message WHERE Account = ?  AND ChatID = ? ";
      cursor = m_db.rawQuery( preSC, new String[]{ account, String.valueOf( chatId ) } );
      if ( cursor != null )
        ImLogUtil.log("getMessageByChatId cursor Count:"+cursor.getCount());
      // 假使找到資料,展開
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();
        ImLogUtil.log("getMessageByChatId cursor ChatID:"+cursor.getInt( cursor.getColumnIndex( "ChatID" )));
        m = new ImMsgEntity();
        m.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
        m.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
        m.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
        m.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
        m.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
        m.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
        m.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
        m.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
        m.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
        m.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
        m.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
        m.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
        m.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
        m.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
        m.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
        m.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  m;
  }

  /**
   * Returns an entity even when no row matches or the query fails, with its fields left at their
   * defaults. SequenceID is the primary key, so at most one row matches, and the Account condition
   * makes a SequenceID that belongs to another account miss.
   */
  public ImMsgEntity getMessageBySeqId( String account, int seqId ) {
    ImMsgEntity m = new ImMsgEntity();
    Cursor cursor = null;
    try {
      String preSC = "SELECT * FROM Message WHERE Account = ? AND SequenceID = ? ";


      cursor = m_db.rawQuery( preSC, new String[]{ account, String.valueOf( seqId ) } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        m.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
        m.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
        m.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
        m.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
        m.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
        m.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
        m.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
        m.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
        m.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
        m.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
        m.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
        m.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
        m.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
        m.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
        m.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
        m.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  m;
  }
  /**
   * direction 0, or chatId 0, returns up to `amount` messages with ChatID above chatId, in
   * ascending order. Any other direction returns ChatIDs below chatId, also ascending with the
   * same LIMIT. That gives the ChatIDs under chatId nearest to it. For ChatIDs
   * 1..10, chatId 8 and amount 3, the result is [5, 6, 7].
   */
  public  ArrayList<ImMsgEntity> getNewMessageList( String account, int chatId, int amount, int direction ) {
    ArrayList<ImMsgEntity> returnArls = new ArrayList<>();

    String preSC;
    // Direction == 0: > StartChatId, 另一個是小於, < StartChatId

    if ( direction == 0 || chatId == 0 ) {
      preSC = "SELECT * FROM Message WHERE Account = ? AND ChatID > ? " +
          "ORDER BY ChatID LIMIT ? ";
    } else {
      // The inner query takes the nearest ChatIDs below chatId by sorting descending with the
      // limit, and the outer ORDER BY puts them back in ascending order. The loop therefore
      // appends rather than reversing, unlike getMessageList.
      preSC = "SELECT * FROM ( SELECT * FROM Message WHERE Account = ? AND ChatID < ? " +
          "ORDER BY ChatID DESC LIMIT ? ) ORDER BY ChatID ";
    }
    Cursor cursor = null;
    try {
      // Both query forms list their placeholders in the order account, chatId, amount, so one
      // argument array serves either branch.
      cursor = m_db.rawQuery( preSC,
          new String[]{ account, String.valueOf( chatId ), String.valueOf( amount ) } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImMsgEntity cell = new ImMsgEntity();
          cell.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
          cell.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
          cell.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
          cell.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
          cell.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
          cell.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
          cell.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
          cell.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
          cell.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
          cell.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
          cell.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
          cell.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
          returnArls.add( cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  returnArls;
  }

  /**
   * Returns up to amount messages whose ChatID is at or below startSeqId, in ascending order. The
   * parameter is compared with ChatID, not SequenceID, and the bound value itself is included.
   * Example: ChatIDs 1..10, startSeqId 8 and amount 3 read 8, 7, 6 and return [6, 7, 8], whereas
   * getNewMessageList's lower direction leaves chatId out.
   */
  public  ArrayList<ImMsgEntity> getOldMessageList( String account, int startSeqId, int amount ) {
    ArrayList<ImMsgEntity> returnArls = new ArrayList<>();
    String preSC = "SELECT * FROM Message WHERE Account = ? AND ChatID <= ? " +
        "ORDER BY ChatID DESC LIMIT ? ";
    Cursor cursor = null;
    try {
      cursor = m_db.rawQuery( preSC,
          new String[]{ account, String.valueOf( startSeqId ), String.valueOf( amount ) } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        int count = cursor.getCount();
        for ( int i=0; i<count; i++ ) {
          ImMsgEntity cell = new ImMsgEntity();
          cell.SeqID = cursor.getInt( cursor.getColumnIndex( "SequenceID" ) );
          cell.Account = cursor.getString( cursor.getColumnIndex( "Account" ) );
          cell.ChatID = cursor.getInt( cursor.getColumnIndex( "ChatID" ) );
          cell.MessageID = cursor.getInt( cursor.getColumnIndex( "MessageID" ) );
          cell.Content = cursor.getString( cursor.getColumnIndex( "Content" ) );
          cell.ContentType = cursor.getInt( cursor.getColumnIndex( "ContentType" ) );
          cell.DataTime = cursor.getString( cursor.getColumnIndex( "DataTime" ) );
          cell.SayPhone = cursor.getString( cursor.getColumnIndex( "SayPhone" ) );
          cell.FunBody = cursor.getString( cursor.getColumnIndex( "FunBody" ) );
          cell.Funkey = cursor.getString( cursor.getColumnIndex( "Funkey" ) );
          cell.ExtraMsg = cursor.getString( cursor.getColumnIndex( "ExtraMsg" ) );
          cell.ExtraLinks = cursor.getString( cursor.getColumnIndex( "ExtraLinks" ) );
          cell.SendStatus = cursor.getInt( cursor.getColumnIndex( "SendStatus" ) );
          cell.IsMySpeaker = cursor.getInt( cursor.getColumnIndex( "IsMySpeaking" ) ) > 0;
          cell.IsRead = cursor.getInt( cursor.getColumnIndex( "IsRead" ) ) > 0;
          cell.SendImageTemp = cursor.getString( cursor.getColumnIndex( "SendImageTemp" ) );
          returnArls.add( 0, cell );
          cursor.moveToNext();
        }
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  returnArls;
  }

  /**
   * Changes SendStatus from 0 to 1 on every Message row that has 0, for all accounts, because the
   * WHERE clause has no Account condition. Rows with any other status are left as they are.
   */
  public void updateSendStatusFailed() {
    ContentValues cv = new ContentValues();
    cv.put( "SendStatus", 1 );
    updateData( "Message", cv, "SendStatus = 0" );

  }

  /**
   * Returns the account's highest ChatID as a string. MAX always yields one row, so the count
   * check passes even for an account with no messages. In that case MAX is NULL and getString
   * returns null. The initial "" remains only when the query fails.
   */
  public String getMessageByMaxChatId( String account ) {
    String objStr = "";
    Cursor cursor = null;
    try {
      String preSC = "SELECT MAX(ChatID) FROM Message WHERE Account = ? ";
      cursor = m_db.rawQuery( preSC, new String[]{ account } );
      if ( cursor != null && cursor.getCount() > 0 ) {
        cursor.moveToFirst();

        objStr = cursor.getString(0);
      }
    } catch ( Exception ex ) {
      ImLogUtil.log( ex.getMessage() );
    } finally {
      if ( cursor != null )
        cursor.close();
    }
    return  objStr;
  }
}
