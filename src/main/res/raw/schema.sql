CREATE TABLE IF NOT EXISTS events (oid TEXT, name TEXT, time_zone TEXT, start_date TEXT, end_date TEXT,
    session_scheduling_enabled TEXT, session_capacity_integration_enabled TEXT, time_zone_display_enabled TEXT);
CREATE TABLE IF NOT EXISTS activities (oid TEXT, event_oid TEXT, name TEXT, description TEXT, start_datetime TEXT,
    end_datetime TEXT, track_oid TEXT, location_oid TEXT, icon_name TEXT, capacity_type TEXT, session_state TEXT,
    session_external_source TEXT);
CREATE TABLE IF NOT EXISTS tracks (oid TEXT, event_oid TEXT, name TEXT, color TEXT);
CREATE TABLE IF NOT EXISTS locations (oid TEXT, event_oid TEXT, name TEXT);
CREATE TABLE IF NOT EXISTS assets (oid TEXT, entity_table_name TEXT, entity_record_oid TEXT, asset_type TEXT,
    asset_url TEXT);
CREATE TABLE IF NOT EXISTS schedule_items (oid TEXT, event_oid TEXT, activity_oid TEXT, name TEXT,
    start_datetime TEXT, end_datetime TEXT, registration_status TEXT, appointment_type TEXT, is_editable TEXT);
CREATE TABLE IF NOT EXISTS schedule_item_invitees (oid TEXT, schedule_item_oid TEXT, user_ident TEXT, state TEXT,
    is_organizer TEXT, is_sent TEXT);
CREATE TABLE IF NOT EXISTS organizations (pk INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT, organization_name TEXT,
    featured TEXT, location_oid TEXT, location_name TEXT, sponsorship_level_oid TEXT, is_sponsor TEXT);
CREATE TABLE IF NOT EXISTS sponsorship_levels (oid TEXT, name TEXT);
CREATE TABLE IF NOT EXISTS group_restrictions (oid TEXT, entity_table_name TEXT, entity_record_oid TEXT,
    group_oid TEXT);
CREATE TABLE IF NOT EXISTS user_groups (oid TEXT);
CREATE TABLE IF NOT EXISTS attendees (oid TEXT, event_oid TEXT, first_name TEXT, last_name TEXT, company TEXT);
CREATE TABLE IF NOT EXISTS products (oid TEXT, event_oid TEXT, name TEXT);
CREATE TABLE IF NOT EXISTS http_retry (oid TEXT, event_oid TEXT, url TEXT, method TEXT, body TEXT);
