/*
 * The unit of a chore's repeat interval; the screens show each name in lowercase.
 */
package com.example.chorebot.data.local.entity

enum class FrequencyUnit { DAYS, WEEKS, MONTHS }
