package app.service

/**
 * The one service-type holder the Koin graph keeps (serviceModule); nothing reads it yet.
 */
class ServiceType
