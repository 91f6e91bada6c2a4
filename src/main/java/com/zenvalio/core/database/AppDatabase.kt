package com.zenvalio.core.database

import app.talravan.TalraVanDataDao
import t1.q_2

/**
 * Its one abstract method below is implemented in AppDatabase_Impl.
 */
abstract class AppDatabase: q_2(){
    /**
     * Backed by a single lazily created DAO instance.
     */
    abstract fun getTalraVanDao(): TalraVanDataDao
}
