package app.login

// login에 관한 상태 값
data class Login(val account: LoginAccount): TimestampedState()
